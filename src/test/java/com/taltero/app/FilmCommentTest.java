/*
 * Tests the review, article and video tabs of the work page against the stub server's store. The
 * page field holds the open work page and is set by reviews, so reviews runs first in each test
 * before tab, pagerTab, root or expanded read it. Expected lists are built from the store in the
 * order the app should show them, and FilmScreens.pages checks each loaded page of rows against
 * them. The tests expand reply lists, post and delete replies, delete a review, like and unlike,
 * recreate the review fragment, and open articles and videos, a video's orientation choosing its
 * screen.
 */
package com.taltero.app;

import static com.taltero.app.FilmScreens.column;
import static com.taltero.app.FilmScreens.film;
import static com.taltero.app.FilmScreens.loadMore;
import static com.taltero.app.FilmScreens.pages;
import static com.taltero.app.FilmScreens.row;
import static com.taltero.app.FilmScreens.started;
import static com.taltero.app.FilmScreens.text;
import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taltero.app.ui.activity.ArticleDetailActivity;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.app.ui.activity.HorizontalDetailActivity;
import com.taltero.app.ui.activity.ListPlayerActivity;
import com.taltero.app.ui.fragment.FilmArticleFragment;
import com.taltero.app.ui.fragment.FilmCommentFragment;
import com.taltero.app.ui.fragment.FilmVideoFragment;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Issue 8: the tabs of FilmDetailActivity: FilmCommentFragment FC1-FC5, FilmArticleFragment FA1, FilmVideoFragment
 * FV1, mostly on W1001 (17 reviews, 12 articles, 11 videos). Seed user 15 replies on W1002 and likes on W1001 (its
 * replies are deleted and its likes taken back); seed user 16 deletes its review of W1001. Changed only here.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmCommentTest {
    /**
     * Set by reviews; until then it is null, and every helper reading it would fail.
     */
    private FilmDetailActivity page;

    /**
     * Returns the view of the first attached fragment of the given class, or null while none is
     * attached, which pagerTab polls on.
     */
    private View tab(Class<?> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The work page opened as uid, with the first page of reviews shown. */
    private RecyclerView reviews(int uid, Store.Work w) {
        login(uid);
        page = film(w);
        RecyclerView list = tab(FilmCommentFragment.class).findViewById(R.id.rv_film_comment);
        // commentsOn(2, id) lists the work's reviews; the first page holds up to 15, so 17 reviews
        // show 15 first.
        int first = Math.min(15, server().store.commentsOn(2, w.id).size());
        waitFor(() -> list.getAdapter().getItemCount() == first);
        return list;
    }

    /** The list of the article (1) or video (2) tab, once it has its first page of n. */
    private RecyclerView pagerTab(int index, Class<?> type, int listId, int n) {
        ((ViewPager) page.findViewById(R.id.pager_film)).setCurrentItem(index);
        // Polls both for the fragment to be attached after the tab switch and for its first page
        // of n rows.
        waitFor(() -> tab(type) != null
                && ((RecyclerView) tab(type).findViewById(listId)).getAdapter().getItemCount() == n);
        return tab(type).findViewById(listId);
    }

    private View root() {
        return page.getWindow().getDecorView();
    }

    /**
     * Fills and sends the input dialog TestSupport.dialog returns, so a reply tap must have opened
     * it first.
     */
    private static void send(String message) {
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText(message);
        input.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void reviewsPageAndRepliesExpand() {
        Store store = server().store;
        Store.Work w = store.workByCode("W1001");
        RecyclerView list = reviews(15, w);
        List<Store.Comment> all = store.commentsOn(2, w.id);
        // Nicknames come from each review's fromUid, for the first 15 in store order.
        assertEquals(all.stream().limit(15).map(c -> store.users.get(c.fromUid).nickName).collect(Collectors.toList()),
                column(root(), list, R.id.tv_nick_name));
        // pages walks the list page by page against every review's content, 15 rows to a page.
        pages(root(), list, tab(FilmCommentFragment.class).findViewById(R.id.refresh_layout), R.id.tv_content,
                all.stream().map(c -> c.content).collect(Collectors.toList()), 15);

        // Finds the first review with at least two replies; the loop relies on the seed having
        // one.
        int at = 0;
        while (all.get(at).replies.size() < 2) {
            at++;
        }
        View row = row(root(), list, at);
        assertEquals("展开" + all.get(at).replies.size() + "条回复", text(row, R.id.tv_unroll));
        // Replies start collapsed; the label counts them, e.g. "展开3条回复" for three.
        assertEquals(View.GONE, row.findViewById(R.id.rv_film_reply).getVisibility());
        row.findViewById(R.id.ll_unroll).performClick();
        // The row is looked up again after the tap, since the adapter may rebind it.
        RecyclerView replies = row(root(), list, at).findViewById(R.id.rv_film_reply);
        assertEquals(View.VISIBLE, replies.getVisibility());
        assertEquals(all.get(at).replies.stream().map(r -> r.content).collect(Collectors.toList()),
                column(root(), replies, R.id.tv_content));
    }

    /** FC1 after the system recreates the page: the fragment, made again from its class name, shows the same reviews. */
    @Test
    public void reviewsComeBackWhenRecreated() {
        Store.Work w = server().store.workByCode("W1001");
        reviews(15, w);
        // Builds a new instance from the class name through the fragment factory, as a restore
        // would, and gives it the arguments of the pager's first tab, found by ViewPager's
        // android:switcher tag.
        Fragment again = page.getSupportFragmentManager().getFragmentFactory()
                .instantiate(page.getClassLoader(), FilmCommentFragment.class.getName());
        again.setArguments(page.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager_film + ":0").getArguments());
        // commitNow attaches it at once, so its view exists on the next line.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        RecyclerView list = again.getView().findViewById(R.id.rv_film_comment);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(server().store.commentsOn(2, w.id).stream().limit(15).map(c -> c.content).collect(Collectors.toList()),
                column(root(), list, R.id.tv_content));
    }

    /** The review's row, its reply list expanded. */
    private View expanded(RecyclerView list, Store.Comment review) {
        // The position is the review's index in store order; waiting on the count covers reviews
        // past the first page once loaded.
        int at = server().store.commentsOn(2, review.topicId).indexOf(review);
        waitFor(() -> list.getAdapter().getItemCount() > at);
        View unroll = row(root(), list, at).findViewById(R.id.ll_unroll);
        // Taps only while the unroll control is visible, so a repeat call does not tap it when it
        // is hidden; the row is read again afterwards.
        if (unroll.getVisibility() == View.VISIBLE) {
            unroll.performClick();
        }
        return row(root(), list, at);
    }

    @Test
    public void replyToAReviewAndToAReplyThenDeleteThem() {
        Store store = server().store;
        // Taken before the page opens; the test then watches this same object as the server
        // changes it.
        Store.Comment review = store.commentsOn(2, store.workByCode("W1002").id).get(0);
        RecyclerView list = reviews(15, store.workByCode("W1002"));
        int before = review.replies.size();
        expanded(list, review).findViewById(R.id.tv_reply).performClick();
        // An empty message is refused with a toast and no request.
        send("");
        assertEquals("请输入内容", toast());
        expanded(list, review).findViewById(R.id.tv_reply).performClick();
        send("说得真好");
        waitFor(() -> review.replies.size() == before + 1);
        // The new reply is appended at index before, from user 15 to the review's author.
        Store.Reply mine = review.replies.get(before);
        assertEquals(15, mine.fromUid);
        assertEquals(review.fromUid, mine.toUid);
        assertEquals("说得真好", mine.content);
        waitFor(() -> text(expanded(list, review), R.id.tv_unroll).equals("展开" + (before + 1) + "条回复"));

        RecyclerView replies = expanded(list, review).findViewById(R.id.rv_film_reply);
        // Replying to my own reply must give the new one that reply's id as replyId and user 15 as
        // toUid.
        row(root(), replies, before).findViewById(R.id.tv_reply).performClick();
        send("再补充一句");
        waitFor(() -> review.replies.size() == before + 2);
        assertEquals(mine.id, review.replies.get(before + 1).replyId);
        assertEquals(15, review.replies.get(before + 1).toUid);

        // Both replies are mine, so both rows offer 删除; each tap removes one on the server.
        for (int left = before + 1; left >= before; left--) {
            // left runs before+1, then before: the newest reply goes first, and each tap shrinks
            // the list to left.
            int target = left;
            waitFor(() -> text(expanded(list, review), R.id.tv_unroll).equals("展开" + (target + 1) + "条回复"));
            // The row at target is the newest reply still there.
            View last = row(root(), expanded(list, review).findViewById(R.id.rv_film_reply), target);
            assertEquals(View.VISIBLE, last.findViewById(R.id.tv_delete).getVisibility());
            last.findViewById(R.id.tv_delete).performClick();
            waitFor(() -> review.replies.size() == target);
        }
        // findViewById returns the row's first delete view, which must be hidden once user 15 owns
        // nothing in the row.
        assertEquals(View.GONE, expanded(list, review).findViewById(R.id.tv_delete).getVisibility());
    }

    @Test
    public void deleteMyReviewUpdatesListAndCount() {
        Store store = server().store;
        Store.Work w = store.workByCode("W1001");
        Store.Comment mine = store.reviewBy(16, w.id);
        RecyclerView list = reviews(16, w);
        TabLayout tabs = page.findViewById(R.id.tab_film);
        int count = store.commentsOn(2, w.id).size();
        waitFor(() -> ("点评 " + count).equals(tabs.getTabAt(0).getText().toString()));
        // A review past the first 15 needs one load-more before its row exists.
        if (store.commentsOn(2, w.id).indexOf(mine) >= 15) {
            loadMore(tab(FilmCommentFragment.class).findViewById(R.id.refresh_layout));
        }
        View row = expanded(list, mine);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
        row.findViewById(R.id.tv_delete).performClick();
        // Waits on the store, then on the tab label and the list, each updating after its own
        // request.
        waitFor(() -> store.reviewBy(16, w.id) == null);
        waitFor(() -> ("点评 " + (count - 1)).equals(tabs.getTabAt(0).getText().toString()));
        // The list reloads its first page: 17 reviews before leave 16, so 15 rows show.
        waitFor(() -> list.getAdapter().getItemCount() == Math.min(15, count - 1));
    }

    @Test
    public void likeAndUnlikeAReview() {
        Store store = server().store;
        // Relies on works.get(1) being work 1, so list row 1 shows this same review; user 15 must
        // not have liked it yet.
        Store.Comment review = store.commentsOn(2, 1).get(1);
        RecyclerView list = reviews(15, store.works.get(1));
        assertFalse(review.likes.contains(15));
        // Kept as text to compare with the label, and parsed back for the count check.
        String likes = String.valueOf(review.likes.size());
        assertEquals(likes, text(row(root(), list, 1), R.id.tv_praise_num));
        row(root(), list, 1).findViewById(R.id.ll_praise).performClick();
        waitFor(() -> review.likes.contains(15)
                && String.valueOf(review.likes.size()).equals(text(row(root(), list, 1), R.id.tv_praise_num)));
        assertEquals(Integer.parseInt(likes) + 1, review.likes.size());
        row(root(), list, 1).findViewById(R.id.ll_praise).performClick();
        // Unliking must bring back the original count text.
        waitFor(() -> !review.likes.contains(15) && likes.equals(text(row(root(), list, 1), R.id.tv_praise_num)));
    }

    @Test
    public void articlesOfTheWorkPageAndOpen() {
        Store store = server().store;
        reviews(15, store.works.get(1));
        // Newest createTime first, ties broken by higher id first, as reversed() flips the whole
        // chained comparator.
        List<Store.Article> all = store.articles.values().stream().filter(a -> a.wordCode.equals("W1001"))
                .sorted(Comparator.comparing((Store.Article a) -> a.createTime).thenComparing(a -> a.id).reversed())
                .collect(Collectors.toList());
        // The article tab pages by 10, unlike the 15 of reviews.
        RecyclerView list = pagerTab(1, FilmArticleFragment.class, R.id.rv_film_article, 10);
        pages(root(), list, tab(FilmArticleFragment.class).findViewById(R.id.refresh_layout), R.id.tv_description,
                all.stream().map(a -> a.newsDescription).collect(Collectors.toList()), 10);
        // Row 10 is the first of the second page; the title only has to end with the article's
        // title.
        assertTrue(text(row(root(), list, 10), R.id.tv_title).endsWith(all.get(10).newsTitle));
        row(root(), list, 10).performClick();
        // started waits for the next screen and asserts its class before the id is read.
        assertEquals(all.get(10).id, started(ArticleDetailActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void videosOfTheWorkPageAndOpenByOrientation() {
        Store store = server().store;
        reviews(15, store.works.get(1));
        List<Store.Video> all = store.videos.values().stream().filter(v -> v.wordCode.equals("W1001"))
                .sorted(Comparator.comparing((Store.Video v) -> v.createTime).thenComparing(v -> v.id).reversed())
                .collect(Collectors.toList());
        // Videos page by 9, so 11 videos fill one page and two rows of the next.
        RecyclerView list = pagerTab(2, FilmVideoFragment.class, R.id.rv_film_video, 9);
        pages(root(), list, tab(FilmVideoFragment.class).findViewById(R.id.refresh_layout), R.id.tv_description,
                all.stream().map(v -> v.descrip).collect(Collectors.toList()), 9);

        // A landscape video (type 0) opens its detail page, a portrait one (1) the list player of the work.
        for (int i = 0; i < all.size(); i++) {
            row(root(), list, i).performClick();
            Class<?> opened = all.get(i).videoType == 0 ? HorizontalDetailActivity.class : ListPlayerActivity.class;
            Intent next = started(opened);
            assertEquals(all.get(i).id, next.getIntExtra("id", 0));
            // Only the list player's Intent is checked for type 4 and the work code.
            if (opened == ListPlayerActivity.class) {
                assertEquals(4, next.getIntExtra("type", 0));
                assertEquals("W1001", next.getStringExtra("wordCode"));
            }
        }
    }

}
