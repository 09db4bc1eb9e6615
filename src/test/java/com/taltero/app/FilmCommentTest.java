package com.taltero.app;

import static com.taltero.app.FilmScreens.column;
import static com.taltero.app.FilmScreens.loadMore;
import static com.taltero.app.FilmScreens.refresh;
import static com.taltero.app.FilmScreens.row;
import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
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
import android.widget.TextView;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Issue 8: the tabs of FilmDetailActivity for W1001 (17 reviews, 12 articles, 11 videos): FilmCommentFragment
 * FC1-FC5, FilmArticleFragment FA1, FilmVideoFragment FV1. Seed user 15 replies and likes (its replies are deleted
 * again, its likes taken back); seed user 16 deletes its own review of W1001. Both are changed only here.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmCommentTest {

    @Before
    public void startServer() {
        server(); // before NetWork reads the base URL
    }
    private FilmDetailActivity page;

    private View tab(Class<?> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The work page as a user opens it, logged in as uid, with the review list's first page shown. */
    private RecyclerView reviews(int uid, Store.Work w) {
        login(uid);
        page = FilmDetailTest.film(w);
        RecyclerView list = tab(FilmCommentFragment.class).findViewById(R.id.rv_film_comment);
        int first = Math.min(15, server().store.commentsOn(2, w.id).size());
        waitFor(() -> list.getAdapter().getItemCount() == first);
        return list;
    }

    private View root() {
        return page.getWindow().getDecorView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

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
        assertTrue(all.size() > 15);
        List<String> names = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (Store.Comment c : all) {
            names.add(store.users.get(c.fromUid).nickName);
            texts.add(c.content);
        }
        assertEquals(names.subList(0, 15), column(root(), list, R.id.tv_nick_name));
        assertEquals(texts.subList(0, 15), column(root(), list, R.id.tv_content));
        assertTrue(loadMore(tab(FilmCommentFragment.class).findViewById(R.id.refresh_layout)));
        waitFor(() -> list.getAdapter().getItemCount() == all.size());
        assertEquals(names, column(root(), list, R.id.tv_nick_name));
        assertFalse(loadMore(tab(FilmCommentFragment.class).findViewById(R.id.refresh_layout)));
        refresh(tab(FilmCommentFragment.class).findViewById(R.id.refresh_layout));
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals(names.subList(0, 15), column(root(), list, R.id.tv_nick_name));

        int at = -1;
        for (int i = 0; i < all.size(); i++) {
            at = all.get(i).replies.size() > 1 && at < 0 ? i : at;
        }
        Store.Comment withReplies = all.get(at);
        View row = row(root(), list, at);
        assertEquals("展开" + withReplies.replies.size() + "条回复", text(row, R.id.tv_unroll));
        assertEquals(View.GONE, row.findViewById(R.id.rv_film_reply).getVisibility());
        row.findViewById(R.id.ll_unroll).performClick();
        assertEquals(View.VISIBLE, row(root(), list, at).findViewById(R.id.rv_film_reply).getVisibility());
        RecyclerView replies = row(root(), list, at).findViewById(R.id.rv_film_reply);
        List<String> replyTexts = new ArrayList<>();
        for (Store.Reply r : withReplies.replies) {
            replyTexts.add(r.content);
        }
        assertEquals(replyTexts, column(root(), replies, R.id.tv_content));
    }

    /** The row of the review with the given id on the first page. */
    private int rowOf(Store.Comment review) {
        return server().store.commentsOn(2, review.topicId).indexOf(review);
    }

    @Test
    public void replyToAReviewAndToAReplyThenDeleteThem() {
        Store store = server().store;
        Store.Work w = store.workByCode("W1002");
        Store.Comment review = store.commentsOn(2, w.id).get(0);
        RecyclerView list = reviews(15, w);
        int before = review.replies.size();

        row(root(), list, rowOf(review)).findViewById(R.id.tv_reply).performClick();
        send("");
        assertEquals("请输入内容", toast());
        assertEquals(before, review.replies.size());
        row(root(), list, rowOf(review)).findViewById(R.id.tv_reply).performClick();
        send("说得真好");
        waitFor(() -> review.replies.size() == before + 1);
        Store.Reply mine = review.replies.get(before);
        assertEquals(15, mine.fromUid);
        assertEquals(review.fromUid, mine.toUid);
        assertEquals("说得真好", mine.content);
        waitFor(() -> list.getAdapter().getItemCount() > 0
                && text(row(root(), list, rowOf(review)), R.id.tv_unroll).equals("展开" + (before + 1) + "条回复"));

        // Reply to the reply just written (the last one in the expanded list).
        row(root(), list, rowOf(review)).findViewById(R.id.ll_unroll).performClick();
        RecyclerView replies = row(root(), list, rowOf(review)).findViewById(R.id.rv_film_reply);
        row(root(), replies, before).findViewById(R.id.tv_reply).performClick();
        send("再补充一句");
        waitFor(() -> review.replies.size() == before + 2);
        Store.Reply second = review.replies.get(before + 1);
        assertEquals(mine.id, second.replyId);
        assertEquals(15, second.toUid);

        // Both are mine, so both rows offer 删除; each tap removes one on the server.
        for (int left = before + 1; left >= before; left--) {
            int target = left;
            waitFor(() -> list.getAdapter().getItemCount() > 0
                    && text(row(root(), list, rowOf(review)), R.id.tv_unroll).equals("展开" + (target + 1) + "条回复"));
            row(root(), list, rowOf(review)).findViewById(R.id.ll_unroll).performClick();
            RecyclerView shown = row(root(), list, rowOf(review)).findViewById(R.id.rv_film_reply);
            View last = row(root(), shown, target);
            assertEquals(View.VISIBLE, last.findViewById(R.id.tv_delete).getVisibility());
            last.findViewById(R.id.tv_delete).performClick();
            waitFor(() -> review.replies.size() == target);
        }
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, row(root(), list, rowOf(review)).findViewById(R.id.tv_delete).getVisibility());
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
        if (rowOf(mine) >= 15) {
            loadMore(tab(FilmCommentFragment.class).findViewById(R.id.refresh_layout));
            waitFor(() -> list.getAdapter().getItemCount() == count);
        }
        View row = row(root(), list, rowOf(mine));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
        row.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> store.reviewBy(16, w.id) == null);
        waitFor(() -> ("点评 " + (count - 1)).equals(tabs.getTabAt(0).getText().toString()));
        waitFor(() -> list.getAdapter().getItemCount() == Math.min(15, count - 1));
    }

    @Test
    public void likeAndUnlikeAReview() {
        Store store = server().store;
        Store.Work w = store.workByCode("W1001");
        Store.Comment review = store.commentsOn(2, w.id).get(1);
        RecyclerView list = reviews(15, w);
        assertFalse(review.likes.contains(15));
        int likes = review.likes.size();
        assertEquals(String.valueOf(likes), text(row(root(), list, 1), R.id.tv_praise_num));
        row(root(), list, 1).findViewById(R.id.ll_praise).performClick();
        waitFor(() -> review.likes.contains(15));
        waitFor(() -> String.valueOf(likes + 1).equals(text(row(root(), list, 1), R.id.tv_praise_num)));
        row(root(), list, 1).findViewById(R.id.ll_praise).performClick();
        waitFor(() -> !review.likes.contains(15));
        waitFor(() -> String.valueOf(likes).equals(text(row(root(), list, 1), R.id.tv_praise_num)));
    }

    @Test
    public void articlesOfTheWorkPageAndOpen() {
        Store store = server().store;
        Store.Work w = store.workByCode("W1001");
        reviews(15, w);
        ((ViewPager) page.findViewById(R.id.pager_film)).setCurrentItem(1);
        List<Store.Article> all = new ArrayList<>();
        for (Store.Article a : store.articles.values()) {
            if (a.wordCode.equals(w.wordCode)) {
                all.add(a);
            }
        }
        all.sort(Comparator.comparing((Store.Article a) -> a.createTime).thenComparing(a -> a.id).reversed());
        assertTrue(all.size() > 10);
        View tab = tab(FilmArticleFragment.class);
        RecyclerView list = tab.findViewById(R.id.rv_film_article);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        List<String> names = new ArrayList<>();
        for (Store.Article a : all) {
            names.add(store.users.get(a.userId).nickName);
        }
        assertEquals(names.subList(0, 10), column(root(), list, R.id.tv_user_name));
        assertTrue(loadMore(tab.findViewById(R.id.refresh_layout)));
        waitFor(() -> list.getAdapter().getItemCount() == all.size());
        assertFalse(loadMore(tab.findViewById(R.id.refresh_layout)));
        assertTrue(text(row(root(), list, 10), R.id.tv_title).endsWith(all.get(10).newsTitle));
        refresh(tab.findViewById(R.id.refresh_layout));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(names.subList(0, 10), column(root(), list, R.id.tv_user_name));
        assertTrue(loadMore(tab.findViewById(R.id.refresh_layout)));
        waitFor(() -> list.getAdapter().getItemCount() == all.size());

        row(root(), list, 10).performClick();
        Intent next = nextStarted();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(all.get(10).id, next.getIntExtra("id", 0));
    }

    @Test
    public void videosOfTheWorkPageAndOpenByOrientation() {
        Store store = server().store;
        Store.Work w = store.workByCode("W1001");
        reviews(15, w);
        ((ViewPager) page.findViewById(R.id.pager_film)).setCurrentItem(2);
        List<Store.Video> all = new ArrayList<>();
        for (Store.Video v : store.videos.values()) {
            if (v.wordCode.equals(w.wordCode)) {
                all.add(v);
            }
        }
        all.sort(Comparator.comparing((Store.Video v) -> v.createTime).thenComparing(v -> v.id).reversed());
        assertTrue(all.size() > 9);
        waitFor(() -> {
            try {
                return ((RecyclerView) tab(FilmVideoFragment.class).findViewById(R.id.rv_film_video))
                        .getAdapter().getItemCount() == 9;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        View tab = tab(FilmVideoFragment.class);
        RecyclerView list = tab.findViewById(R.id.rv_film_video);
        List<String> descrips = new ArrayList<>();
        for (Store.Video v : all) {
            descrips.add(v.descrip);
        }
        assertEquals(descrips.subList(0, 9), column(root(), list, R.id.tv_description));
        assertTrue(loadMore(tab.findViewById(R.id.refresh_layout)));
        waitFor(() -> list.getAdapter().getItemCount() == all.size());
        assertEquals(descrips, column(root(), list, R.id.tv_description));
        assertFalse(loadMore(tab.findViewById(R.id.refresh_layout)));
        refresh(tab.findViewById(R.id.refresh_layout));
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals(descrips.subList(0, 9), column(root(), list, R.id.tv_description));
        assertTrue(loadMore(tab.findViewById(R.id.refresh_layout)));
        waitFor(() -> list.getAdapter().getItemCount() == all.size());

        for (int type = 0; type <= 1; type++) {
            int at = -1;
            for (int i = all.size() - 1; i >= 0; i--) {
                at = all.get(i).videoType == type ? i : at;
            }
            row(root(), list, at).performClick();
            Intent next = nextStarted();
            assertEquals(all.get(at).id, next.getIntExtra("id", 0));
            if (type == 0) {
                assertEquals(HorizontalDetailActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(ListPlayerActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(4, next.getIntExtra("type", 0));
                assertEquals(w.wordCode, next.getStringExtra("wordCode"));
            }
        }
    }
}
