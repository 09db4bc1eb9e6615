/*
 * Tests the liked and collected lists of the collect screen for a seeded user who has both and a
 * user who has collected nothing. ids() reads the store under its lock and sorts the matches
 * newest first, to predict which rows the screen should show and in what order. Tests log in, open
 * the screen with a type extra and reach each tab's fragment list through UserPages. Then they
 * page with load-more or refresh and compare adapter contents, child rows and started intents with
 * that prediction.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.endSession;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.settle;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taltero.app.bean.GreatOrCollectData;
import com.taltero.app.ui.activity.ArticleDetailActivity;
import com.taltero.app.ui.activity.CollectActivity;
import com.taltero.app.ui.activity.HorizontalDetailActivity;
import com.taltero.app.ui.activity.ListPlayerActivity;
import com.taltero.app.ui.adapter.CollectAdapter;
import com.taltero.app.ui.adapter.CollectArticleAdapter;
import com.taltero.app.ui.fragment.ArticleFragment;
import com.taltero.app.ui.fragment.CollectVideoFragment;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 10: CollectActivity CO1-CO3 for seed user 2 (likes and collects, read only) and user 21 (collects nothing). */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    /** Ids of the videos (or articles) user 2 liked (type 0) or collected (1), newest first, as the lists are ordered. */
    private static List<Integer> ids(boolean videos, int type, int user) {
        // Takes the user as a parameter; tests pass 2 or 21, and type 0 reads likes while any
        // other value reads collects.
        Store st = server().store;
        List<Object[]> l = new ArrayList<>();
        synchronized (st) {
            if (videos) {
                for (Store.Video v : st.videos.values())
                    if ((type == 0 ? v.likes : v.collects).contains(user)) l.add(new Object[]{v.createTime, v.id});
            } else {
                for (Store.Article x : st.articles.values())
                    if ((type == 0 ? x.likes : x.collects).contains(user)) l.add(new Object[]{x.createTime, x.id});
            }
        }
        // Sorts by createTime as a string, newest first, and breaks ties by the larger id, so two
        // items with the same time and ids 5 and 8 give 8 then 5.
        l.sort((a, b) -> {
            int c = ((String) b[0]).compareTo((String) a[0]);
            return c != 0 ? c : Integer.compare((Integer) b[1], (Integer) a[1]);
        });
        List<Integer> out = new ArrayList<>();
        for (Object[] o : l) out.add((Integer) o[1]);
        return out;
    }

    private static CollectActivity open(int user, int type) {
        login(user);
        // The type extra picks the list: 0 shows likes, 1 shows collects.
        return UserPages.open(CollectActivity.class, "type", type).get();
    }

    private static RecyclerView list(CollectActivity a, Class<?> cls) {
        // Finds the tab's fragment by class and the list inside its view; a fragment without a
        // view would throw here.
        return ((androidx.fragment.app.Fragment) UserPages.frag(a, cls)).getView().findViewById(R.id.rv_my_collect);
    }

    private static SmartRefreshLayout refresh(CollectActivity a, Class<?> cls) {
        return ((androidx.fragment.app.Fragment) UserPages.frag(a, cls)).getView().findViewById(R.id.refresh_layout);
    }

    /** CO1: my liked articles, 9 a page, in the server's order; a row opens the article. */
    @Test
    public void likedArticlesPageAndOpen() {
        List<Integer> liked = ids(false, 0, 2);
        CollectActivity a = open(2, 0);
        assertEquals("我的喜欢", ((TextView) a.findViewById(R.id.bar_title)).getText().toString());
        RecyclerView rv = list(a, ArticleFragment.class);
        // First page holds up to 9 rows; min covers users with fewer, as with 4 likes giving 4.
        waitFor(() -> rv.getAdapter().getItemCount() == Math.min(9, liked.size()));
        UserPages.pullLoadMore(refresh(a, ArticleFragment.class));
        // A second page brings the count to at most 18.
        waitFor(() -> rv.getAdapter().getItemCount() == Math.min(18, liked.size()));
        List<Integer> shown = new ArrayList<>();
        ((CollectArticleAdapter) rv.getAdapter()).getItemList().forEach(n -> shown.add(n.getId()));
        // Only the shown rows are compared, against the same-length start of the predicted order.
        assertEquals(liked.subList(0, shown.size()), shown);
        // Called once with the result ignored, so the next call refers to the intent started by
        // the row tap.
        nextStarted();
        UserPages.row(a, rv, 1).performClick();
        Intent open = nextStarted();
        assertEquals(ArticleDetailActivity.class.getName(), UserPages.started(open));
        // Row 1 must open the second-newest liked article by id.
        assertEquals((int) liked.get(1), open.getIntExtra("id", -1));
    }

    /** CO1 and CO2 after the system recreates the screen (e.g. on rotation): both pages come back, the articles with their list. */
    @Test
    public void pagesComeBackWhenRecreated() {
        login(2);
        ActivityController<CollectActivity> c = UserPages.open(CollectActivity.class, "type", 0);
        // Recreating the activity rebuilds its fragments; the articles tab must fetch its list
        // again.
        c.recreate();
        CollectActivity a = c.get();
        RecyclerView articles = list(a, ArticleFragment.class);
        waitFor(() -> articles.getAdapter().getItemCount() > 0);
        // Lets pending work finish, so the exact count is checked after any late page has arrived.
        settle();
        assertEquals(Math.min(9, ids(false, 0, 2).size()), articles.getAdapter().getItemCount());
        assertEquals((int) ids(false, 0, 2).get(0), ((CollectArticleAdapter) articles.getAdapter()).getItemList().get(0).getId());
    }

    /** CO1 and CO2: a refresh that fails leaves no rows on screen that the list no longer holds. */
    @Test
    public void failedRefreshLeavesNoStaleRows() {
        CollectActivity a = open(2, 1);
        List<Integer> stale = new ArrayList<>();
        for (Class<?> tab : List.of(ArticleFragment.class, CollectVideoFragment.class)) {
            // Logs in again each round, because the previous round ended the session.
            login(2);
            UserPages.tab(a, a.findViewById(R.id.tab_collect), tab == ArticleFragment.class ? 0 : 1);
            RecyclerView rv = list(a, tab);
            waitFor(() -> rv.getAdapter().getItemCount() > 0);
            UserPages.layout(a);
            // Ending the session makes the following refresh fail.
            endSession();
            UserPages.pullRefresh(refresh(a, tab));
            settle();
            UserPages.layout(a);
            // Child views minus adapter items; 0 means no row is left on screen that the list no
            // longer holds.
            stale.add(rv.getChildCount() - rv.getAdapter().getItemCount());
        }
        assertEquals(List.of(0, 0), stale);
    }

    /** CO2 and CO3: collected videos in a grid, 9 a page until an empty page; a card opens its player. */
    @Test
    public void collectedVideosPageAndOpen() {
        List<Integer> collected = ids(true, 1, 2);
        CollectActivity a = open(2, 1);
        assertEquals("我的收藏", ((TextView) a.findViewById(R.id.bar_title)).getText().toString());
        TabLayout tabs = a.findViewById(R.id.tab_collect);
        UserPages.tab(a, tabs, 1);
        RecyclerView rv = list(a, CollectVideoFragment.class);
        SmartRefreshLayout srl = refresh(a, CollectVideoFragment.class);
        waitFor(() -> rv.getAdapter().getItemCount() == Math.min(9, collected.size()));
        // Loads 9 more at a time until all are shown; with 20 collected the counts go 9, 18, 20.
        while (rv.getAdapter().getItemCount() < collected.size()) {
            int before = rv.getAdapter().getItemCount();
            assertTrue(UserPages.pullLoadMore(srl));
            waitFor(() -> rv.getAdapter().getItemCount() == Math.min(before + 9, collected.size()));
        }
        UserPages.pullLoadMore(srl); // the empty page after the last turns load-more off
        waitFor(() -> !UserPages.loadMoreOn(srl));
        List<GreatOrCollectData> items = ((CollectAdapter) rv.getAdapter()).getItemList();
        List<Integer> shown = new ArrayList<>();
        items.forEach(v -> shown.add(v.getId()));
        assertEquals(collected, shown);
        List<Integer> types = new ArrayList<>();
        // Opens the first item of each video type, at most two, and checks the screen each one
        // starts.
        for (int i = 0; i < items.size() && types.size() < 2; i++) {
            if (types.contains(items.get(i).getVideoType())) continue;
            types.add(items.get(i).getVideoType());
            nextStarted();
            UserPages.row(a, rv, i).performClick();
            Intent open = nextStarted();
            assertEquals(items.get(i).getId(), open.getIntExtra("id", -1));
            // Type 0 opens the horizontal detail; any other type opens the list player with type
            // 1.
            if (items.get(i).getVideoType() == 0) {
                assertEquals(HorizontalDetailActivity.class.getName(), UserPages.started(open));
            } else {
                assertEquals(ListPlayerActivity.class.getName(), UserPages.started(open));
                assertEquals(1, open.getIntExtra("type", -1));
            }
        }
        Collections.sort(types);
        // Sorted so that the seed must hold both video types in whatever order they appear.
        assertEquals(List.of(0, 1), types);
    }

    /** CO2: with nothing collected, opening the 视频 tab drops its title. */
    @Test
    public void noCollectedVideosDropsVideoTab() {
        // Precondition: user 21 must have no collected videos for the tab to disappear.
        assertTrue(ids(true, 1, 21).isEmpty());
        CollectActivity a = open(21, 1);
        TabLayout tabs = a.findViewById(R.id.tab_collect);
        assertEquals(List.of("文章", "视频"), UserPages.tabs(tabs));
        UserPages.tab(a, tabs, 1);
        waitFor(() -> UserPages.tabs(tabs).equals(List.of("文章")));
    }
}
