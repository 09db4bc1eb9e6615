/*
 * Tests the home screen's column tabs end to end. startMain skips the first-run agreement and
 * waits for the tabs. openColumn selects a tab, pushes the ViewPager's scroll to its end and waits
 * for the first row. The tests then click row views and check the stub Store's plays, follows,
 * likes, collects and forward counts, or the Intents started. Robolectric's paused main looper is
 * advanced by hand with idleFor wherever animations or delays are involved, and waitFor polls
 * conditions that depend on server answers.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.endSession;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.rxErrors;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.taltero.app.ui.activity.HorizontalDetailActivity;
import com.taltero.app.ui.activity.ListPlayerActivity;
import com.taltero.app.ui.activity.LoginActivity;
import com.taltero.app.ui.activity.MainActivity;
import com.taltero.app.ui.activity.ReportActivity;
import com.taltero.app.util.SpUtil;
import com.taltero.app.wxapi.WXEntryActivity;
import com.taltero.stub.Store;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Issue 6, SceneFragment SC1-SC9 (the column tabs of the home screen), driven from MainActivity.
 * Users 20-22 and columns 2-4 are this issue's; the static helpers are shared by HomeTest and
 * MainActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    /**
     * Set by each test that starts the main screen; it stays null when none did, which tearDown
     * checks.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            main.destroy();
        }
    }

    // ------------------------------------------------------------ shared helpers

    /** Starts the app past the first-run agreement and waits for the column tabs. */
    static ActivityController<MainActivity> startMain() {
        // The result is discarded; the call is made only for its effect before the activity is
        // built.
        server();
        // Stored as false so MainActivity skips the first-run agreement.
        SpUtil.getInstance().editBoolean("isFirstRun", false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = c.get().findViewById(R.id.tab_layout_home);
        // More than one tab means the columns have arrived from the server.
        waitFor(() -> tabs.getTabCount() > 1);
        return c;
    }

    /** The column shown at tab {@code tab} (1 = first column), in the server's order. */
    static Store.Column column(int tab) {
        // Copies the columns and sorts them by sort in ascending order, then takes index tab minus
        // one. For example, sorts 5, 1 and 3 give tab 2 the column with sort 3. The lock keeps the
        // map steady during the copy.
        synchronized (server().store) {
            List<Store.Column> l = new ArrayList<>(server().store.columns.values());
            l.sort(Comparator.comparingInt(c -> c.sort));
            return l.get(tab - 1);
        }
    }

    /** The page view of tab {@code tab}. */
    static View page(MainActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.viewpager_home);
        // Returns the view of the fragment the adapter gives for that position. getView is null
        // until that fragment's view has been created.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** Taps tab {@code tab} and waits until its column's first row is shown. */
    static RecyclerView openColumn(MainActivity a, int tab) {
        ((TabLayout) a.findViewById(R.id.tab_layout_home)).getTabAt(tab).select();
        // The pager ends its page scroll on a drawn frame (computeScroll), which nothing draws here.
        ViewPager pager = a.findViewById(R.id.viewpager_home);
        // Selecting the tab starts a smooth scroll. The idle time lets its animation time pass,
        // the two computeScroll calls complete it as drawn frames would, and the last idle runs
        // what the page change posts.
        idleFor(700);
        pager.computeScroll();
        pager.computeScroll();
        idleFor(100);
        RecyclerView rv = page(a, tab).findViewById(R.id.rv_scene);
        // A holder at position 0 means the column's answer has arrived and been laid out.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        // Throws NullPointerException if that position has no laid-out holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shared column player, in whichever row holds it. */
    static AliyunVodPlayerView player(RecyclerView rv) {
        // Only laid-out children are scanned. The row whose fl_play has a child holds the player,
        // and the method returns null when no row does.
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup play = rv.getChildAt(i).findViewById(R.id.fl_play);
            if (play.getChildCount() > 0) {
                return (AliyunVodPlayerView) play.getChildAt(0);
            }
        }
        return null;
    }

    static void idleFor(long ms) {
        // Runs the main looper tasks that fall due within ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Counts the plays of videoId: over=false selects addPlay reports and over=true selects
     * playOver ones. The count is taken under the store lock.
     */
    static int plays(int videoId, boolean over) {
        synchronized (server().store) {
            int n = 0;
            for (Store.Play p : server().store.plays) {
                if (p.videoId == videoId && p.over == over) n++;
            }
            return n;
        }
    }

    /** WeChat answers a share as it does: an Intent to WXEntryActivity carrying the response. */
    static void wechatAnswers(int errCode) {
        // errCode is the result the app's WXEntryActivity receives; the tests send ERR_OK to count
        // a share and ERR_USER_CANCEL to make it fail.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // content, sdk and the package name are passed both as extras and to the call that fills
        // _mmessage_checksum, so they must match in both places.
        String content = "weixin://sendresp?appid=" + App.appId;
        int sdk = 638058496;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdk);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        // Building the entry activity delivers the response the way WeChat's own launch would.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        // The condition is always true, so the call ends after its first check; it is used only
        // for the processing waitFor does before checking.
        waitFor(() -> true);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------ tests

    /** SC1: the column's cards, pull to refresh (same list again), load more (appends the same list). */
    @Test
    public void columnLoadsRefreshesAndLoadsMore() {
        login(20);
        main = startMain();
        Store.Column col = column(3);
        RecyclerView rv = openColumn(main.get(), 3);
        // The column's list holds one card per video id.
        int n = col.videoIds.size();
        assertEquals(n, rv.getAdapter().getItemCount());
        assertEquals(server().store.videos.get(col.videoIds.get(0)).descrip, text(row(rv, 0), R.id.tv_profile));
        // fl_none is the empty-list placeholder, hidden while rows exist.
        assertEquals(View.GONE, page(main.get(), 3).findViewById(R.id.fl_none).getVisibility());

        // The refresh layout's first child is the SmartRefreshLayout, whose auto methods start a
        // refresh or a load-more without gestures.
        com.scwang.smart.refresh.layout.SmartRefreshLayout kernel = (com.scwang.smart.refresh.layout.SmartRefreshLayout)
                ((ViewGroup) page(main.get(), 3).findViewById(R.id.refresh_layout)).getChildAt(0);
        kernel.autoRefresh();
        idleFor(1500);
        // A refresh replaces the list with the same n cards, and load-more appends another n,
        // giving 2n. For example, 4 videos give 4 cards after the refresh and 8 after the
        // load-more.
        waitFor(() -> rv.getAdapter().getItemCount() == n && rv.findViewHolderForAdapterPosition(0) != null);
        kernel.autoLoadMore();
        idleFor(1500);
        waitFor(() -> rv.getAdapter().getItemCount() == 2 * n);
    }

    /** SC1: scrolling while a refresh is out (here one that fails) keeps the list whole. */
    @Test
    public void scrollDuringARefreshKeepsTheListWhole() {
        login(20);
        main = startMain();
        RecyclerView rv = openColumn(main.get(), 3);
        int height = row(rv, 0).getHeight();
        // With the session ended, the refresh started next fails.
        TestSupport.endSession();
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) ((ViewGroup) page(main.get(), 3)
                .findViewById(R.id.refresh_layout)).getChildAt(0)).autoRefresh(0, 1, 1f, false);
        // Lets the refresh start before the scroll begins.
        idleFor(1000);
        // Scrolls three rows while the failed refresh is out. Afterwards, each adapter item must
        // still have a child view.
        rv.scrollBy(0, 3 * height);
        TestSupport.settle();
        UserPages.layout(main.get());
        assertEquals(rv.getAdapter().getItemCount(), rv.getChildCount());
    }

    /** SC1: a column left before its first answer arrived loads when it is selected again. */
    @Test
    public void columnLeftBeforeItsAnswerLoadsWhenSelectedAgain() {
        login(20);
        main = startMain();
        TabLayout tabs = main.get().findViewById(R.id.tab_layout_home);
        // Selecting tab 2 and then tab 3 leaves tab 2 before its first answer. settle lets that
        // answer arrive while tab 3 is current.
        tabs.getTabAt(2).select();
        tabs.getTabAt(3).select();
        TestSupport.settle();
        RecyclerView rv = openColumn(main.get(), 2);
        assertEquals(column(2).videoIds.size(), rv.getAdapter().getItemCount());
    }

    /** SC2: the first row plays at once (one addPlay), a settled scroll moves the player (one addPlay), the end sends playOver. */
    @Test
    public void inlineAutoplayReportsPlays() {
        login(21);
        main = startMain();
        Store.Column col = column(2);
        int first = col.videoIds.get(0), second = col.videoIds.get(1);
        int firstBefore = plays(first, false), secondBefore = plays(second, false), overBefore = plays(first, true);
        RecyclerView rv = openColumn(main.get(), 2);
        // Opening the column plays the first row at once, adding exactly one addPlay for the first
        // video.
        waitFor(() -> plays(first, false) == firstBefore + 1);
        AliyunVodPlayerView player = player(rv);
        assertNotNull(player);
        assertTrue(((ViewGroup) row(rv, 0).findViewById(R.id.fl_play)).getChildCount() > 0);
        waitFor(player::isPlaying);

        // Ending playback must send one playOver for the first video.
        player.finishPlayback();
        waitFor(() -> plays(first, true) == overBefore + 1);
        synchronized (server().store) {
            List<Store.Play> mine = server().store.playsOf(21);
            // The newest entry in user 21's plays is the playOver just sent.
            Store.Play over = mine.get(mine.size() - 1);
            assertEquals(first, over.videoId);
            assertEquals(15, over.seconds);
            assertFalse(over.serialId.isEmpty());
        }

        // Scrolls by one row height so row 1 becomes the top row. Once the scroll settles, the
        // player moves there with one addPlay for the second video.
        rv.smoothScrollBy(0, row(rv, 0).getHeight());
        idleFor(2000);
        waitFor(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && plays(second, false) > secondBefore);
        // The extra idle gives any duplicate addPlay time to arrive before the exact counts below,
        // which allow no second play for either video.
        idleFor(500);
        waitFor(() -> true);
        assertEquals(secondBefore + 1, plays(second, false));
        assertEquals(firstBefore + 1, plays(first, false));
        assertTrue(((ViewGroup) row(rv, 1).findViewById(R.id.fl_play)).getChildCount() > 0);
    }

    @Test
    public void playAndShareCountsThatFailAreNoCrash() { // SC2, SC7 error path
        login(21);
        main = startMain();
        RecyclerView rv = openColumn(main.get(), 2);
        AliyunVodPlayerView player = player(rv);
        waitFor(player::isPlaying);
        // each fails: the first 401 clears the token, so each step starts a new ended session
        Runnable[] steps = {player::finishPlayback, () -> {
            rv.smoothScrollBy(0, row(rv, 0).getHeight()); // the player moves to row 1: addPlay
            idleFor(2000);
            waitFor(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        }, () -> wechatAnswers(BaseResp.ErrCode.ERR_OK)};
        // Each step runs with an ended session. rxErrors runs the step and returns the Rx errors
        // it caught, and an empty list means the failed call raised none.
        for (Runnable step : steps) {
            endSession();
            assertEquals(List.of(), rxErrors(step));
        }
    }

    /** SC3: the card opens HorizontalDetail for a landscape video, ListPlayer (type 5) for a vertical one. */
    @Test
    public void cardOpensTheVideo() {
        login(20);
        main = startMain();
        RecyclerView rv = openColumn(main.get(), 2);
        // Tapping view_alpha on the first card of column 2 opens the horizontal detail screen with
        // that video's id.
        row(rv, 0).findViewById(R.id.view_alpha).performClick();
        Intent detail = nextStarted();
        assertEquals(HorizontalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals((int) column(2).videoIds.get(0), detail.getIntExtra("id", 0));

        // Column 4's first card opens the list player with the video id and type 5.
        rv = openColumn(main.get(), 4);
        row(rv, 0).findViewById(R.id.ll_space).performClick();
        Intent list = nextStarted();
        assertEquals(ListPlayerActivity.class.getName(), list.getComponent().getClassName());
        assertEquals((int) column(4).videoIds.get(0), list.getIntExtra("id", 0));
        assertEquals(5, list.getIntExtra("type", 0));
    }

    /** SC4: follow and unfollow the author; following oneself is refused with the server's message. */
    @Test
    public void followAndUnfollowAuthor() {
        // The author is looked up before logging in, and was records the starting follow state, so
        // the test works whatever state earlier tests left.
        int author = server().store.videos.get(column(2).videoIds.get(0)).userId;
        login(22);
        main = startMain();
        RecyclerView rv = openColumn(main.get(), 2);
        View row = row(rv, 0);
        boolean was = server().store.isFollowing(22, author);
        assertEquals(was ? "已关注" : "+关注", text(row, R.id.tv_follow));
        row.findViewById(R.id.card_follow).performClick();
        waitFor(() -> server().store.isFollowing(22, author) != was);
        waitFor(() -> text(row, R.id.tv_follow).equals(was ? "+关注" : "已关注"));
        row.findViewById(R.id.card_follow).performClick();
        waitFor(() -> server().store.isFollowing(22, author) == was);
        waitFor(() -> text(row, R.id.tv_follow).equals(was ? "已关注" : "+关注"));

        // Logged in as the author, the same follow tap targets oneself, and the server refuses it.
        login(author);
        row.findViewById(R.id.card_follow).performClick();
        waitFor(() -> "不能关注自己".equals(toast()));
    }

    /** SC5: like and unlike; the count shown is the server's. */
    @Test
    public void likeAndUnlike() {
        Store.Video v = server().store.videos.get(column(3).videoIds.get(0));
        // Removing user 20's like first makes the first tap always a like.
        v.likes.remove(20);
        login(20);
        main = startMain();
        RecyclerView rv = openColumn(main.get(), 3);
        View row = row(rv, 0);
        row.findViewById(R.id.ll_praise).performClick();
        waitFor(() -> v.likes.contains(20));
        // After each tap, the count label must equal Store.videoGood for the video.
        waitFor(() -> text(row, R.id.tv_praise_num).equals(String.valueOf(server().store.videoGood(v))));
        row.findViewById(R.id.ll_praise).performClick();
        waitFor(() -> !v.likes.contains(20));
        waitFor(() -> text(row, R.id.tv_praise_num).equals(String.valueOf(server().store.videoGood(v))));
    }

    /** SC6 and SC8: the share sheet collects and uncollects, and reports (Login without a token). */
    @Test
    public void shareSheetCollectsAndReports() {
        Store.Video v = server().store.videos.get(column(3).videoIds.get(1));
        // Removing user 21's collect first makes the first tap always a collect.
        v.collects.remove(21);
        login(21);
        main = startMain();
        RecyclerView rv = openColumn(main.get(), 3);
        View row = row(rv, 1);
        row.findViewById(R.id.ll_share).performClick();
        TestSupport.dialog().findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        assertTrue(v.collects.contains(21));
        row.findViewById(R.id.ll_share).performClick();
        // Reopening the sheet shows the collected state.
        assertEquals("已收藏", ((TextView) TestSupport.dialog().findViewById(R.id.tv_collect)).getText().toString());
        TestSupport.dialog().findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "已取消收藏".equals(toast()));
        assertFalse(v.collects.contains(21));

        row.findViewById(R.id.ll_share).performClick();
        TestSupport.dialog().findViewById(R.id.ll_report).performClick();
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(v.id, report.getIntExtra("workId", 0));
        // Reports opened from a video card use reportType 0.
        assertEquals(0, report.getIntExtra("reportType", -1));

        // Without a token, the report entry opens LoginActivity instead.
        TestSupport.logout();
        row.findViewById(R.id.ll_share).performClick();
        TestSupport.dialog().findViewById(R.id.ll_report).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** SC7: sharing shows the "not installed" answer; WeChat's OK counts a share of the first row, a failure shows "分享失败". */
    @Test
    public void shareToWechatIsCounted() {
        login(22);
        main = startMain();
        RecyclerView rv = openColumn(main.get(), 4);
        View row = row(rv, 0);
        Store.Video v = server().store.videos.get(column(4).videoIds.get(0));
        row.findViewById(R.id.ll_share).performClick();
        TestSupport.dialog().findViewById(R.id.ll_wechat).performClick();
        // With WeChat absent under Robolectric, the share stops with a toast; the response is then
        // delivered by wechatAnswers.
        assertEquals("您还没有安装微信", toast());

        int before = v.forward;
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // ERR_OK raises forward by one, while the cancel shows the failure toast and leaves
        // forward unchanged.
        waitFor(() -> v.forward == before + 1);
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("分享失败", toast());
        assertEquals(before + 1, v.forward);
    }
}
