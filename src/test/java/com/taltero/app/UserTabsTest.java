/*
 * Checks the four tabs shared by a user's own page (PersonPageActivity) and another user's page
 * (DoyenActivity): the mixed feed, reviews, articles and the video grid. Each test logs in a seed
 * user, opens the page, selects a tab and waits for the stub server's answers. It then compares
 * what the adapters hold, and which activity a tapped row starts, with data read directly from the
 * server's Store. Page sizes go through Math.min, so a user with fewer items than a page still
 * passes. endSession and rxErrors drive the failure paths.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.endSession;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.rxErrors;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.settle;
import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taltero.app.bean.DynamicItem;
import com.taltero.app.bean.MyWorksList;
import com.taltero.app.ui.activity.ArticleDetailActivity;
import com.taltero.app.ui.activity.CertificationActivity;
import com.taltero.app.ui.activity.CertificationInfoActivity;
import com.taltero.app.ui.activity.CertificationResultActivity;
import com.taltero.app.ui.activity.DoyenActivity;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.app.ui.activity.HorizontalDetailActivity;
import com.taltero.app.ui.activity.ListPlayerActivity;
import com.taltero.app.ui.activity.PersonPageActivity;
import com.taltero.app.ui.adapter.CollectArticleAdapter;
import com.taltero.app.ui.adapter.DoyenCommentAdapter;
import com.taltero.app.ui.adapter.DynamicAdapter;
import com.taltero.app.ui.adapter.WorksAdapter;
import com.taltero.app.ui.fragment.ArticleFragment;
import com.taltero.app.ui.fragment.CommentPlayFragment;
import com.taltero.app.ui.fragment.DynamicFragment;
import com.taltero.app.ui.fragment.WorkVideoFragment;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Issue 10: the tabs of my page (type 2, seed user 1, read only) and of another user's page (type 3: user 6 seen by
 * user 12, user 3 for an empty article list): DynamicFragment DY1-DY3, CommentPlayFragment CP1, ArticleFragment
 * AR1-AR2, WorkVideoFragment WV1-WV3. DY3 toggles user 12's 片单 twice; WV3 sets user 8 to 驳回 for a moment.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTabsTest {

    /**
     * Waiting for all four tabs makes sure that every tab can be selected before list() looks up
     * its fragment.
     */
    private static FragmentActivity myPage(int user) {
        login(user);
        PersonPageActivity a = UserPages.open(PersonPageActivity.class).get();
        waitFor(() -> ((TabLayout) a.findViewById(R.id.tab_person_page)).getTabCount() == 4);
        return a;
    }

    /**
     * The viewed user and a video id go in as Intent extras; a non-empty nickname marks the
     * profile answer as arrived.
     */
    private static FragmentActivity userPage(int viewer, int user, int videoId) {
        login(viewer);
        DoyenActivity a = UserPages.open(DoyenActivity.class, "userId", user, "videoId", videoId).get();
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_nick_name)).length() > 0);
        return a;
    }

    /** Selects tab i and returns the list of the given fragment on it. */
    private static RecyclerView list(FragmentActivity a, int tab, Class<? extends Fragment> cls, int listId) {
        UserPages.tab(a, a.findViewById(R.id.tab_person_page), tab);
        return UserPages.frag(a, cls).getView().findViewById(listId);
    }

    private static SmartRefreshLayout refresh(FragmentActivity a, Class<? extends Fragment> cls) {
        return UserPages.frag(a, cls).getView().findViewById(R.id.refresh_layout);
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /**
     * The first nextStarted() drains any intent left from earlier taps, so the second returns only
     * what this tap started, or null.
     */
    private static Intent tap(Activity a, RecyclerView rv, int pos) {
        nextStarted();
        UserPages.row(a, rv, pos).performClick();
        return nextStarted();
    }

    /** DY1: my feed of videos, articles and reviews pages by 10; another user's feed is theirs. */
    @Test
    public void dynamicFeedPagesForMeAndAnotherUser() {
        Store st = server().store;
        Set<String> mine = new HashSet<>(), his = new HashSet<>();
        // The server thread changes the store, so it is read under its lock. Each key prefixes the
        // feed type (0 video, 1 article, 3 review), so equal ids from different tables stay
        // distinct.
        synchronized (st) {
            for (Store.Video v : st.videosOf(1)) mine.add("0:" + v.id);
            for (Store.Article x : st.articlesOf(1)) mine.add("1:" + x.id);
            for (Store.Comment c : st.reviewsOf(1)) mine.add("3:" + c.id);
            for (Store.Video v : st.videosOf(6)) his.add("0:" + v.id);
            for (Store.Article x : st.articlesOf(6)) his.add("1:" + x.id);
            for (Store.Comment c : st.reviewsOf(6)) his.add("3:" + c.id);
        }
        FragmentActivity a = myPage(1);
        RecyclerView rv = list(a, 0, DynamicFragment.class, R.id.rv_dynamic);
        // The first page holds 10 rows, so user 1 needs at least 10 feed items.
        waitFor(() -> count(rv) == 10);
        UserPages.pullLoadMore(refresh(a, DynamicFragment.class));
        // A second page brings the count to 20, or to every item if there are fewer: with 14 items
        // it stops at 14.
        waitFor(() -> count(rv) == Math.min(20, mine.size()));
        List<DynamicItem> items = ((DynamicAdapter) rv.getAdapter()).getItemList();
        Set<String> shown = new HashSet<>();
        for (DynamicItem it : items) shown.add(it.getType() + ":" + it.getId());
        // The set being as large as the list proves that no row repeats across the two pages.
        assertEquals(count(rv), shown.size());
        assertTrue(mine.containsAll(shown));
        assertTrue(text(UserPages.row(a, rv, 0)).contains(items.get(0).getCreateTime()));

        FragmentActivity b = userPage(12, 6, 0);
        RecyclerView rv6 = list(b, 0, DynamicFragment.class, R.id.rv_dynamic);
        waitFor(() -> count(rv6) == Math.min(10, his.size()));
        for (DynamicItem it : ((DynamicAdapter) rv6.getAdapter()).getItemList())
            assertTrue(his.contains(it.getType() + ":" + it.getId()));
    }

    /** DY2: a video row opens its player, an article row the article, a review's work card the film. */
    @Test
    public void dynamicRowsOpenTheirScreens() {
        FragmentActivity a = myPage(1);
        RecyclerView rv = list(a, 0, DynamicFragment.class, R.id.rv_dynamic);
        Store st = server().store;
        // The total is taken from the store; every pull must add rows, or waitFor times out
        // instead of looping forever.
        int total = st.videosOf(1).size() + st.articlesOf(1).size() + st.reviewsOf(1).size();
        waitFor(() -> count(rv) == 10);
        while (count(rv) < total) { // load every page
            int before = count(rv);
            UserPages.pullLoadMore(refresh(a, DynamicFragment.class));
            waitFor(() -> count(rv) > before);
        }
        List<DynamicItem> items = ((DynamicAdapter) rv.getAdapter()).getItemList();
        Set<String> done = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            DynamicItem it = items.get(i);
            // Videos are split by videoType because the two kinds open different screens: a video
            // with videoType 1 gives "0/1", and articles and reviews always give "1/0" and "3/0".
            // Only the first row of each kind is tapped.
            String kind = it.getType() + "/" + (it.getType() == 0 ? it.getVideoType() : 0);
            if (!done.add(kind)) continue;
            if (it.getType() == 3) {
                nextStarted();
                // A review row opens the film only from its work card, so the card, not the row,
                // is clicked.
                UserPages.row(a, rv, i).findViewById(R.id.card_dynamic_comment_work).performClick();
                Intent film = nextStarted();
                assertEquals(FilmDetailActivity.class.getName(), UserPages.started(film));
                assertEquals(it.getWorksPool().getId(), film.getIntExtra("workId", -1));
                assertEquals(it.getWorksPool().getWordCode(), film.getStringExtra("wordCode"));
                continue;
            }
            Intent open = tap(a, rv, i);
            Class<?> expected = it.getType() == 1 ? ArticleDetailActivity.class
                    : it.getVideoType() == 0 ? HorizontalDetailActivity.class : ListPlayerActivity.class;
            assertEquals(expected.getName(), UserPages.started(open));
            assertEquals(it.getId(), open.getIntExtra("id", -1));
            // A portrait video opened from the feed is expected to reach the list player with type
            // 6.
            if (expected == ListPlayerActivity.class) assertEquals(6, open.getIntExtra("type", -1));
        }
        // The seed feed must contain all four kinds, or the test would pass without checking some
        // of them.
        assertTrue(done.contains("0/0") && done.contains("0/1") && done.contains("1/0") && done.contains("3/0"));
    }

    /** Waits for the feed and gives the position of its first review row (type 3). */
    private static int firstReview(RecyclerView rv) {
        waitFor(() -> count(rv) > 0);
        List<DynamicItem> items = ((DynamicAdapter) rv.getAdapter()).getItemList();
        int pos = 0;
        while (items.get(pos).getType() != 3) pos++;
        return pos;
    }

    /** DY3: on another user's review, 片单 adds the work to my play list and a second tap removes it. */
    @Test
    public void reviewRowAddsAndRemovesWorkFromMyPlayList() {
        Store st = server().store;
        FragmentActivity a = userPage(12, 6, 0);
        RecyclerView rv = list(a, 0, DynamicFragment.class, R.id.rv_dynamic);
        List<DynamicItem> items = ((DynamicAdapter) rv.getAdapter()).getItemList();
        int p = firstReview(rv);
        String code = items.get(p).getWorksPool().getWordCode();
        for (int i = 0; i < 2; i++) {
            // The expected state is the opposite of the server's current one, so the test works
            // from either start, and the two taps leave the list as it was.
            boolean now = !st.inMyPlay(12, code);
            UserPages.row(a, rv, p).findViewById(R.id.card_add_album).performClick();
            // The row is fetched again on each check because the holder may be rebound when the
            // answer arrives.
            waitFor(() -> ((TextView) UserPages.row(a, rv, p).findViewById(R.id.tv_add_album)).getText()
                    .toString().equals(now ? "已加" : "片单"));
            assertEquals(now, st.inMyPlay(12, code));
        }
    }

    @Test
    public void reviewRowMyPlayListTapsThatFailAreNoCrash() { // DY3 error path: add, then remove
        FragmentActivity a = userPage(12, 6, 0);
        RecyclerView rv = list(a, 0, DynamicFragment.class, R.id.rv_dynamic);
        List<DynamicItem> items = ((DynamicAdapter) rv.getAdapter()).getItemList();
        int p = firstReview(rv);
        for (boolean inList : new boolean[] {false, true}) {
            // Setting the flag on the item sends the tap down the add path first and then the
            // remove path. The ended session makes each request fail, and an empty error list
            // means that neither failure reached RxJava's global handler.
            items.get(p).getWorksPool().setMyPlay(inList);
            endSession();
            assertEquals(List.of(), rxErrors(() -> UserPages.row(a, rv, p).findViewById(R.id.card_add_album).performClick()));
        }
    }

    /** CP1: my reviews page by 10 with their score, text and work; another user's reviews are theirs. */
    @Test
    public void reviewsListForMeAndAnotherUser() {
        Store st = server().store;
        List<Store.Comment> mine = st.reviewsOf(1);
        FragmentActivity a = myPage(1);
        RecyclerView rv = list(a, 1, CommentPlayFragment.class, R.id.rv_dynamic);
        waitFor(() -> count(rv) == Math.min(10, mine.size()));
        UserPages.pullLoadMore(refresh(a, CommentPlayFragment.class));
        waitFor(() -> count(rv) == Math.min(20, mine.size()));
        Store.Comment first = mine.get(0);
        View row = UserPages.row(a, rv, 0);
        assertEquals(first.content, ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        // The row's work name comes from the work that the review's topicId points at.
        assertEquals(st.works.get(first.topicId).workName, ((TextView) row.findViewById(R.id.tv_work_name)).getText().toString());
        // The three scores are averaged and rounded to one decimal, then halved for the bar's
        // scale: 8, 9 and 7 give 8.0 and a rating of 4.0.
        float avg = Math.round((first.makeScore + first.leadingScore + first.plotScore) / 3f * 10f) / 10f;
        assertEquals(avg / 2, ((per.wsj.library.AndRatingBar) row.findViewById(R.id.rating_comment)).getRating(), 0.01);

        FragmentActivity b = userPage(12, 6, 0);
        RecyclerView rv6 = list(b, 1, CommentPlayFragment.class, R.id.rv_dynamic);
        int his = st.reviewsOf(6).size();
        waitFor(() -> count(rv6) == Math.min(10, his));
        // Equal first items show that the list follows the store's order for user 6.
        assertEquals(st.reviewsOf(6).get(0).content,
                ((DoyenCommentAdapter) rv6.getAdapter()).getItemList().get(0).getContent());
    }

    /** AR1 and AR2: my articles page by 9 until a short page ends loading; a row opens the article; none shows fl_none. */
    @Test
    public void articlesListPagesOpensAndShowsNone() {
        Store st = server().store;
        List<Store.Article> mine = st.articlesOf(1);
        FragmentActivity a = myPage(1);
        RecyclerView rv = list(a, 2, ArticleFragment.class, R.id.rv_my_collect);
        // Articles page by 9, not by 10 as the feed does.
        waitFor(() -> count(rv) == Math.min(9, mine.size()));
        SmartRefreshLayout srl = refresh(a, ArticleFragment.class);
        // pullLoadMore returns true only if load-more was still on before the pull.
        assertTrue(UserPages.pullLoadMore(srl));
        waitFor(() -> count(rv) == Math.min(18, mine.size()));
        // This relies on user 1 having fewer than 18 articles, so the second page is short.
        assertFalse(UserPages.loadMoreOn(srl)); // the short page turned load-more off
        assertEquals(mine.get(0).id, ((CollectArticleAdapter) rv.getAdapter()).getItemList().get(0).getId());
        Intent open = tap(a, rv, 0);
        assertEquals(ArticleDetailActivity.class.getName(), UserPages.started(open));
        assertEquals(mine.get(0).id, open.getIntExtra("id", -1));

        // User 3 has no articles, which is what makes the empty view appear.
        assertEquals(0, st.articlesOf(3).size());
        // No played video matters here, so 0 is passed.
        FragmentActivity b = userPage(12, 3, 0);
        list(b, 2, ArticleFragment.class, R.id.rv_my_collect);
        View flNone = UserPages.frag(b, ArticleFragment.class).getView().findViewById(R.id.fl_none);
        waitFor(() -> flNone.getVisibility() == View.VISIBLE);
    }

    /** WV1 and WV2: my videos page by 9; a landscape card opens the detail, a portrait one the list player as my work. */
    @Test
    public void videoGridPagesAndOpensForMeAndAnotherUser() {
        Store st = server().store;
        int mine = st.videosOf(1).size();
        FragmentActivity a = myPage(1);
        RecyclerView rv = list(a, 3, WorkVideoFragment.class, R.id.rv_person_page);
        waitFor(() -> count(rv) == Math.min(9, mine));
        assertTrue(UserPages.pullLoadMore(refresh(a, WorkVideoFragment.class)));
        waitFor(() -> count(rv) == Math.min(18, mine));
        assertFalse(UserPages.loadMoreOn(refresh(a, WorkVideoFragment.class)));
        // On my own page a portrait card must carry type 2 and userId 0.
        openOneOfEach(a, rv, 2, 0);

        // The first of user 6's videos is passed as played; only its card should show fl_played.
        int played = st.videosOf(6).get(0).id;
        FragmentActivity b = userPage(12, 6, played);
        RecyclerView rv6 = list(b, 3, WorkVideoFragment.class, R.id.rv_person_page);
        waitFor(() -> count(rv6) == Math.min(9, st.videosOf(6).size()));
        List<MyWorksList> l = ((WorksAdapter) rv6.getAdapter()).getItemList();
        for (int i = 0; i < l.size(); i++)
            assertEquals(l.get(i).getVideoId() == played ? View.VISIBLE : View.GONE,
                    UserPages.row(b, rv6, i).findViewById(R.id.fl_played).getVisibility());
        // The publish button is hidden on another user's page.
        assertEquals(View.GONE, UserPages.frag(b, WorkVideoFragment.class).getView().findViewById(R.id.fl_publish).getVisibility());
        // On another user's page a portrait card carries type 3 and that user's id, 6.
        openOneOfEach(b, rv6, 3, 6);
    }

    /** WV1 after the system recreates the page: the fragment, made again from its class name, shows the same grid. */
    @Test
    public void videoGridComesBackWhenRecreated() {
        FragmentActivity a = myPage(1);
        RecyclerView old = list(a, 3, WorkVideoFragment.class, R.id.rv_person_page);
        waitFor(() -> count(old) == Math.min(9, server().store.videosOf(1).size()));
        // The fragment is made again by class name through the factory, as the system does after
        // recreation, so it needs a no-argument constructor. Its only input is the copied
        // arguments.
        Fragment again = a.getSupportFragmentManager().getFragmentFactory()
                .instantiate(a.getClassLoader(), WorkVideoFragment.class.getName());
        again.setArguments(UserPages.frag(a, WorkVideoFragment.class).getArguments());
        // commitNow runs the transaction at once, so getView() is ready on the next line.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        RecyclerView rv = again.getView().findViewById(R.id.rv_person_page);
        // The new instance has to fetch on its own and reach the same row count.
        waitFor(() -> count(rv) == count(old));
        assertEquals(((WorksAdapter) old.getAdapter()).getItemList(), ((WorksAdapter) rv.getAdapter()).getItemList());
        // Publish stays visible, so the arguments alone carry that this is my page.
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.fl_publish).getVisibility());
    }

    /** WV1: a refresh that fails leaves no cards on screen that the grid no longer holds. */
    @Test
    public void failedRefreshLeavesNoStaleCards() {
        FragmentActivity a = myPage(1);
        RecyclerView rv = list(a, 3, WorkVideoFragment.class, R.id.rv_person_page);
        waitFor(() -> count(rv) > 0);
        // Laying out first attaches the current rows as children, which the failed refresh might
        // otherwise leave behind.
        UserPages.layout(a);
        // With the session ended, the refresh fails with 401.
        endSession();
        UserPages.pullRefresh(refresh(a, WorkVideoFragment.class));
        settle();
        UserPages.layout(a);
        // After the failure, the attached children must match what the adapter still holds.
        assertEquals(count(rv), rv.getChildCount());
    }

    private static void openOneOfEach(FragmentActivity a, RecyclerView rv, int type, int userId) {
        List<MyWorksList> l = ((WorksAdapter) rv.getAdapter()).getItemList();
        Set<Integer> done = new HashSet<>();
        for (int i = 0; i < l.size(); i++) {
            MyWorksList w = l.get(i);
            // Only the first card of each videoType is tapped; the final check of 2 demands both a
            // landscape and a portrait card.
            if (!done.add(w.getVideoType())) continue;
            Intent open = tap(a, rv, i);
            assertEquals(w.getVideoId(), open.getIntExtra("id", -1));
            if (w.getVideoType() == 0) {
                assertEquals(HorizontalDetailActivity.class.getName(), UserPages.started(open));
            } else {
                assertEquals(ListPlayerActivity.class.getName(), UserPages.started(open));
                assertEquals(type, open.getIntExtra("type", -1));
                assertEquals(userId, open.getIntExtra("userId", -1));
            }
        }
        assertEquals(2, done.size());
    }

    /** WV3: publish on my page leads to the screen my certification state calls for (loaded after the page was built). */
    @Test
    public void publishLeadsToScreenForMyCertificationState() {
        Store st = server().store;
        // User 8's state is saved and put back in finally, so later tests see it unchanged even if
        // an assertion fails.
        int old8 = st.users.get(8).isAuth;
        try {
            st.setAuthState(8, 3, "资料不全");
            // Users 1 and 8 are in different certification states; the expected screen is worked
            // out from the store. A state of 0 leads to CertificationActivity, 1 to
            // CertificationInfoActivity and any other to the result screen with an isAuth extra;
            // with 3, user 8 expects CertificationResultActivity with isAuth 3.
            for (int user : new int[]{1, 8}) {
                FragmentActivity a = myPage(user);
                list(a, 3, WorkVideoFragment.class, R.id.rv_person_page);
                View publish = UserPages.frag(a, WorkVideoFragment.class).getView().findViewById(R.id.fl_publish);
                assertEquals(View.VISIBLE, publish.getVisibility());
                publish.performClick();
                Dialog d = dialog();
                assertTrue(d.isShowing());
                // Intents are drained before the dialog's own publish button is tapped, so only
                // its navigation is read.
                nextStarted();
                d.findViewById(R.id.fl_publish).performClick();
                int auth = st.users.get(user).isAuth;
                Intent next = nextStarted();
                Class<?> expected = auth == 0 ? CertificationActivity.class
                        : auth == 1 ? CertificationInfoActivity.class : CertificationResultActivity.class;
                assertEquals(expected.getName(), UserPages.started(next));
                if (auth != 1) assertEquals(auth, next.getIntExtra("isAuth", -1));
                assertFalse(d.isShowing());
            }
        } finally {
            st.setAuthState(8, old8);
        }
    }
}
