/*
 * Tests the follow and fans screen for seed user 1, reaching each tab's fragment through the
 * pager's ViewPagerAdapter and comparing list rows and button labels with the stub store. open
 * logs in, starts the screen at a tab and waits for both tabs before laying the window out, so
 * rows can be bound. The tests page through the following list, check fan rows' mutual labels and
 * the user page a row opens, recreate the screen, and toggle follows; the last one removes the
 * follow it may have added in a finally block, so that runs even when an assertion fails.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taltero.app.bean.FansData;
import com.taltero.app.bean.FollowData;
import com.taltero.app.ui.activity.DoyenActivity;
import com.taltero.app.ui.activity.FocusFansActivity;
import com.taltero.app.ui.adapter.FansAdapter;
import com.taltero.app.ui.adapter.FollowAdapter;
import com.taltero.app.view.ViewPagerAdapter;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Issue 10: FocusFansActivity FF1 and FansFragment FF2-FF6 for seed user 1 (17 follows, 21 fans: two pages of 15).
 * The follows changed here are changed back in the same test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // 1080 x 1920 px is a phone's 360 x 640 dp, so a list of 15 scrolls
public class FansTest {

    /**
     * Waiting for both tabs orders the layout after the screen's data arrives; the layout lets the
     * lists bind rows.
     */
    private static FocusFansActivity open(int index) {
        login(1);
        FocusFansActivity a = UserPages.open(FocusFansActivity.class, "index", index, "name", "剧影观察员").get();
        waitFor(() -> ((TabLayout) a.findViewById(R.id.tab_fans)).getTabCount() == 2);
        UserPages.layout(a);
        return a;
    }

    private static RecyclerView list(FocusFansActivity a, int tab) {
        return page(a, tab).findViewById(R.id.rv_fans);
    }

    private static SmartRefreshLayout refresh(FocusFansActivity a, int tab) {
        return page(a, tab).findViewById(R.id.refresh_layout);
    }

    /**
     * Reaches a tab's view through the adapter's getItem, so the list and refresh lookups both
     * rely on that fragment already having a view.
     */
    private static android.view.View page(FocusFansActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.pager_fans);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /**
     * Reads the follow button label of one row, bound through UserPages.row.
     */
    private static String button(FocusFansActivity a, RecyclerView rv, int pos) {
        return ((TextView) UserPages.row(a, rv, pos).findViewById(R.id.tv_focus)).getText().toString();
    }

    /** FF1 and FF2: title and counted tabs, opened at index 0; the following list pages by 15, every row "已关注". */
    @Test
    public void followingListWithCountsPages() {
        Store st = server().store;
        int following = st.followingOf(1).size(), fans = st.fansOf(1).size();
        FocusFansActivity a = open(0);
        assertEquals("剧影观察员", ((TextView) a.findViewById(R.id.bar_title)).getText().toString());
        assertEquals(Arrays.asList("关注 " + following, "粉丝 " + fans), UserPages.tabs(a.findViewById(R.id.tab_fans)));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager_fans)).getCurrentItem());
        RecyclerView rv = list(a, 0);
        // The first page holds at most 15 rows: with 17 follows it shows 15 and one load-more
        // brings the other 2.
        waitFor(() -> rv.getAdapter().getItemCount() == Math.min(15, following));
        SmartRefreshLayout srl = refresh(a, 0);
        UserPages.pullLoadMore(srl);
        waitFor(() -> rv.getAdapter().getItemCount() == following);
        UserPages.pullLoadMore(srl); // an empty page turns load-more off
        waitFor(() -> !UserPages.loadMoreOn(srl));
        List<FollowData> rows = ((FollowAdapter) rv.getAdapter()).getItemList();
        // Rows must follow the store's followingOf order, and each row is a follow, so each button
        // says 已关注.
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(st.followingOf(1).get(i).followee, rows.get(i).getUserId());
            assertEquals("已关注", button(a, rv, i));
        }
    }

    /** FF3 and FF6: opened at index 1, fans rows show "+ 回关" or "互相关注" as I follow them; a row opens the user. */
    @Test
    public void fansListShowsMutualStateAndOpensUser() {
        Store st = server().store;
        FocusFansActivity a = open(1);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager_fans)).getCurrentItem());
        RecyclerView rv = list(a, 1);
        // With 21 fans the first page holds 15.
        waitFor(() -> rv.getAdapter().getItemCount() == Math.min(15, st.fansOf(1).size()));
        List<FansData> rows = ((FansAdapter) rv.getAdapter()).getItemList();
        // The label depends on whether user 1 follows that fan back.
        for (int i = 0; i < rows.size(); i++)
            assertEquals(st.isFollowing(1, rows.get(i).getUserId()) ? "互相关注" : "+ 回关", button(a, rv, i));
        // Drains any Intent already started, so the next call returns only the one the row tap
        // starts.
        nextStarted();
        UserPages.row(a, rv, 2).performClick();
        Intent open = nextStarted();
        // UserPages.started gives the Intent's target class name, compared with the user page.
        assertEquals(DoyenActivity.class.getName(), UserPages.started(open));
        assertEquals(rows.get(2).getUserId(), open.getIntExtra("userId", -1));
    }

    /** FF3 after the system recreates the screen (e.g. on rotation): the pages come back and show the fans again. */
    @Test
    public void fansListComesBackWhenRecreated() {
        login(1);
        ActivityController<FocusFansActivity> c = UserPages.open(FocusFansActivity.class, "index", 1, "name", "剧影观察员");
        waitFor(() -> ((TabLayout) c.get().findViewById(R.id.tab_fans)).getTabCount() == 2);
        // recreate tears the activity down and builds it again, so a is fetched anew from the
        // controller.
        c.recreate();
        FocusFansActivity a = c.get();
        waitFor(() -> ((TabLayout) a.findViewById(R.id.tab_fans)).getTabCount() == 2);
        // The fans fragment is found by the tag ViewPager's FragmentPagerAdapter gives it,
        // "android:switcher:<pager id>:<position>", position 1 being fans.
        Fragment fans = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_fans + ":1");
        RecyclerView rv = fans.getView().findViewById(R.id.rv_fans);
        waitFor(() -> rv.getAdapter().getItemCount() == Math.min(15, server().store.fansOf(1).size()));
        assertTrue(rv.getAdapter() instanceof FansAdapter);
    }

    /** FF5 and FF4: unfollow and re-follow in the following list; follow back a fan, pull to refresh the counts, cancel. */
    @Test
    public void unfollowRefollowFollowBackAndRefreshCounts() {
        Store st = server().store;
        FocusFansActivity a = open(0);
        RecyclerView follow = list(a, 0);
        waitFor(() -> follow.getAdapter().getItemCount() > 0);
        // The user id is kept so the store can be checked apart from the row.
        int first = ((FollowAdapter) follow.getAdapter()).getItemList().get(0).getUserId();
        UserPages.row(a, follow, 0).findViewById(R.id.card_focus).performClick();
        waitFor(() -> "+ 关注".equals(button(a, follow, 0)));
        assertFalse(st.isFollowing(1, first));
        // Binding the last row moves the list away from row 0; reading row 0 again checks its 取消
        // state survives a rebind.
        UserPages.row(a, follow, follow.getAdapter().getItemCount() - 1); // scrolled away and back: drawn again
        assertEquals("+ 关注", button(a, follow, 0));
        UserPages.row(a, follow, 0).findViewById(R.id.card_focus).performClick();
        waitFor(() -> "已关注".equals(button(a, follow, 0)));
        assertTrue(st.isFollowing(1, first));

        UserPages.tab(a, a.findViewById(R.id.tab_fans), 1);
        RecyclerView fans = list(a, 1);
        waitFor(() -> fans.getAdapter().getItemCount() > 0);
        List<FansData> rows = ((FansAdapter) fans.getAdapter()).getItemList();
        // Stops at the first fan row whose isBoth is 0, a fan user 1 does not follow back.
        int pos = 0;
        while (rows.get(pos).isBoth() != 0) pos++;
        // p copies pos so the lambdas can capture it; following is the count before the follow
        // back.
        int p = pos, fan = rows.get(p).getUserId(), following = st.followingOf(1).size();
        try {
            UserPages.row(a, fans, p).findViewById(R.id.card_focus).performClick();
            waitFor(() -> "互相关注".equals(button(a, fans, p)));
            assertTrue(st.isFollowing(1, fan));
            // Pulling to refresh reloads the counts, so the following tab must rise by one.
            UserPages.pullRefresh(refresh(a, 1));
            TabLayout tabs = a.findViewById(R.id.tab_fans);
            waitFor(() -> ("关注 " + (following + 1)).equals(UserPages.tabs(tabs).get(0)));
            waitFor(() -> fans.getAdapter().getItemCount() > p);
            // The same fan must still sit at p after the refresh, so the next tap hits the same
            // user.
            assertEquals(fan, rows.get(p).getUserId());
            UserPages.row(a, fans, p).findViewById(R.id.card_focus).performClick();
            waitFor(() -> "+ 回关".equals(button(a, fans, p)));
            assertFalse(st.isFollowing(1, fan));
        } finally {
            // Under the store's lock, drops user 1's follow of this fan, whether or not the steps
            // above ran to the end.
            synchronized (st) {
                st.follows.removeIf(f -> f.follower == 1 && f.followee == fan);
            }
        }
    }
}
