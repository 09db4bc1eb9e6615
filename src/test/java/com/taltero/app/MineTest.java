/*
 * Tests the Mine tab of MainActivity against the stub server. openMine starts the app, clicks the
 * Mine radio button and keeps the fragment's root view in mine, which shown and tap read from.
 * openMineAs logs in and then waits until the store's nickname appears. reshow switches to the
 * home tab and back, which reloads the tab after a test changes the store. tap and tapPage return
 * the next started Intent from AccountSupport.started, or null. tearDown destroys controller, so
 * every test must open the tab, and it resets NetWork's start-login flag, which the tab's login
 * gate sets.
 */
package com.taltero.app;

import static com.taltero.app.AccountSupport.assertOpens;
import static com.taltero.app.AccountSupport.layout;
import static com.taltero.app.AccountSupport.started;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.settle;
import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taltero.app.bean.BannerData;
import com.taltero.app.net.NetWork;
import com.taltero.app.ui.activity.*;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.ApiServer;
import com.taltero.stub.Store;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 9: the Mine tab (MI1-MI14), opened from MainActivity's bottom tab; seed user 1 is only read. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * JUnit creates a new instance for each test, so each test gets this server from
     * TestSupport.server().
     */
    private final ApiServer server = TestSupport.server();
    private ActivityController<MainActivity> controller;
    private View mine;

    @After
    public void tearDown() {
        controller.destroy();
        NetWork.INSTANCE.setStartLogin(false);
    }

    /** Starts the app and taps the Mine tab. */
    private void openMine() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.mine_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by the Mine radio button's id as a string tag; requireView needs
        // it to have been created by the idle above.
        mine = controller.get().getSupportFragmentManager().findFragmentByTag("" + R.id.mine_rb).requireView();
    }

    private void openMineAs(int userId) {
        login(userId);
        openMine();
        waitForProfile(userId);
    }

    private void waitForProfile(int userId) {
        // The nickname is read from the store, so the wait ends only when this user's profile has
        // loaded.
        String nick = server.store.users.get(userId).nickName;
        waitFor(() -> nick.equals(shown(R.id.tv_nick)));
        settle(); // the tab asks more than once: the answers still on their way come in too
    }

    /** Leaves the tab and comes back, which reloads it. */
    private void reshow(int userId) {
        controller.get().findViewById(R.id.main_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.mine_rb).performClick();
        waitForProfile(userId);
    }

    private String shown(int id) {
        // Trimmed, because the labels are compared with exact strings.
        return text(mine.findViewById(id)).trim();
    }

    private Intent tap(int id) {
        mine.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing, which several tests assert.
        return started();
    }

    /** MI1, and MI14 before a profile has loaded. */
    @Test
    public void withoutTokenOpensLogin() {
        TestSupport.logout();
        openMine();
        Intent login = started();
        assertOpens(LoginActivity.class, login);
        // The login Intent carries isMine, and opening it sets NetWork's start-login flag.
        assertTrue(login.getBooleanExtra("isMine", false));
        assertTrue(NetWork.INSTANCE.isStartLogin());
        while (started() != null) {
            continue; // the gate runs again in onResume
        }
        // With no profile loaded, the medal row only shows the "coming soon" toast and starts
        // nothing.
        mine.findViewById(R.id.ll_medal).performClick();
        assertEquals("敬请期待", TestSupport.toast());
        assertNull(started());
    }

    @Test
    public void profileAndCountsShow() {
        login(1);
        // Setting 0 first means the userId check at the end proves the tab stored 1 from the
        // loaded profile.
        SpUtil.getInstance().editInt("userId", 0);
        openMine();
        waitForProfile(1);
        Store s = server.store;
        // The expected likes count adds the videos and the articles whose likes include user 1;
        // collects are counted the same way.
        long likes = s.videos.values().stream().filter(v -> v.likes.contains(1)).count()
                + s.articles.values().stream().filter(a -> a.likes.contains(1)).count();
        long collects = s.videos.values().stream().filter(v -> v.collects.contains(1)).count()
                + s.articles.values().stream().filter(a -> a.collects.contains(1)).count();
        assertEquals("聚剧号：100001", shown(R.id.tv_video_number));
        assertEquals("" + s.followingOf(1).size(), shown(R.id.tv_followed_num));
        assertEquals("" + s.fansOf(1).size(), shown(R.id.tv_fans_num));
        assertEquals("" + likes, shown(R.id.tv_like_num));
        assertEquals("" + collects, shown(R.id.tv_collect_num));
        assertEquals("聚剧创作达人", shown(R.id.tv_certification));
        assertEquals("聚剧点评达人", shown(R.id.tv_level_descrip));
        // Seed user 1 shows the "more services" header; a new user hides it in
        // exchangeCenterAndMedalWallOpenTheirPagesOnlyWhenSet.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_more).getVisibility());
        assertEquals(1, SpUtil.getInstance().getInt("userId"));
    }

    private Intent tapPage(Banner<?, ?> banner, int pos) {
        // Jumps without animation, then lays out the window so the page's view holder exists
        // before it is clicked.
        banner.getViewPager2().setCurrentItem(pos, false);
        layout(controller.get());
        // The first child of ViewPager2 is its internal RecyclerView, which holds the page views.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return started();
    }

    @Test
    public void bannerOpensItsPageOrLogin() {
        openMineAs(1);
        Banner<?, ?> banner = (Banner<?, ?>) ((ViewGroup) mine.findViewById(R.id.card_banner)).getChildAt(0);
        // Only the store's banners of type 4 are expected on this tab, so their count must match
        // the adapter's real count.
        long count = server.store.banners.values().stream().filter(b -> b.type == 4).count();
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getRealCount() == count);
        int withUrl = -1;
        for (int pos = 1; pos <= count; pos++) { // the looping banner shows its first page at 1
            BannerData data = (BannerData) banner.getAdapter().getRealData(pos);
            Intent opened = tapPage(banner, pos);
            // A banner with an empty URL opens nothing; one with a URL opens WebPlayActivity with
            // it as bannerUrl.
            if (data.getUrl().isEmpty()) {
                assertNull(opened);
            } else {
                assertOpens(WebPlayActivity.class, opened);
                assertEquals(data.getUrl(), opened.getStringExtra("bannerUrl"));
                withUrl = pos;
            }
        }
        // After logout, tapping the last banner with a URL opens LoginActivity with isMine
        // instead.
        TestSupport.logout();
        Intent login = tapPage(banner, withUrl);
        assertOpens(LoginActivity.class, login);
        assertTrue(login.getBooleanExtra("isMine", false));
    }

    @Test
    public void recentPlaysShowAndOpenTheFilm() {
        openMineAs(1);
        int total = server.store.myPlaysOf(1).size();
        // The expected first item is the work matched by the wordCode of the store's first play
        // record.
        Store.Work first = server.store.workByCode(server.store.myPlaysOf(1).get(0).wordCode);
        waitFor(() -> String.valueOf(total).equals(shown(R.id.tv_play_num)));
        RecyclerView list = mine.findViewById(R.id.rv_mine_film);
        // The list shows at most 4 plays: with 6 plays it has 4 items, with 2 plays it has 2.
        assertEquals(Math.min(4, total), list.getAdapter().getItemCount());
        layout(controller.get());
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(item).contains(first.workName));
        item.performClick();
        Intent film = started();
        assertOpens(FilmDetailActivity.class, film);
        assertEquals(first.wordCode, film.getStringExtra("wordCode"));
        assertEquals(first.id, film.getIntExtra("workId", 0));
    }

    /** MI5-MI9 and MI11: the entries that open a screen without a check. */
    @Test
    public void entriesOpenTheirScreens() {
        openMineAs(1);
        int[] rows = {R.id.fl_like, R.id.fl_collect, R.id.ll_focus, R.id.ll_fans};
        Class<?>[] screens = {CollectActivity.class, CollectActivity.class, FocusFansActivity.class, FocusFansActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Intent opened = tap(rows[i]);
            assertOpens(screens[i], opened);
            // i % 2 gives like type 0, collect type 1, follow index 0 and fans index 1; the first
            // two send "type", the others "index".
            assertEquals(i % 2, opened.getIntExtra(i < 2 ? "type" : "index", -1));
        }
        assertEquals(server.store.users.get(1).nickName, tap(R.id.ll_fans).getStringExtra("name"));
        assertOpens(PersonPageActivity.class, tap(R.id.card_person_page));
        assertOpens(SettingActivity.class, tap(R.id.iv_setting));
        assertOpens(FilmListActivity.class, tap(R.id.fl_film));
    }

    @Test
    public void certificationRowFollowsTheState() {
        int user = AccountSupport.newUser();
        openMineAs(user);
        // A new user is uncertified: the row shows "去认证 >" (go certify), and tapping it sends
        // isAuth 0.
        assertEquals("去认证 >", shown(R.id.tv_certification));
        assertEquals(0, tap(R.id.ll_certification).getIntExtra("isAuth", -1));
        server.store.setAuthState(user, 3, "照片不清晰"); // then certified: the row follows the state
        reshow(user);
        // State 3 shows the failed label, and the tap opens CertificationCenterActivity with
        // isAuth 3.
        waitFor(() -> "认证失败 >".equals(shown(R.id.tv_certification)));
        Intent center = tap(R.id.ll_certification);
        assertOpens(CertificationCenterActivity.class, center);
        assertEquals(3, center.getIntExtra("isAuth", -1));
        // State 1 shows the certified label, and the tap opens CertificationInfoActivity instead.
        server.store.setAuthState(user, 1);
        reshow(user);
        waitFor(() -> "聚剧创作达人".equals(shown(R.id.tv_certification)));
        assertOpens(CertificationInfoActivity.class, tap(R.id.ll_certification));
    }

    @Test
    public void levelRowExplainsOrOpensLevels() {
        int user = AccountSupport.newUser();
        openMineAs(user);
        assertEquals("成为聚剧点评达人>", shown(R.id.tv_level_descrip));
        // Below the level, tapping starts nothing and shows a dialog with the store's
        // "levelDescrip" text; confirming closes it.
        assertNull(tap(R.id.ll_level));
        Dialog dialog = TestSupport.dialog();
        assertEquals(server.store.texts.get("levelDescrip"), text(dialog.findViewById(R.id.tv_level_descrip)).trim());
        dialog.findViewById(R.id.fl_confirm).performClick();
        assertFalse(dialog.isShowing());
        // After the level is raised to 2 and the tab reloads, the row shows the label and opens
        // LevelActivity.
        server.store.setLevel(user, 2);
        reshow(user);
        waitFor(() -> "聚剧点评达人".equals(shown(R.id.tv_level_descrip)));
        assertOpens(LevelActivity.class, tap(R.id.ll_level));
    }

    /** MI13 and MI14: the "more services" rows. */
    @Test
    public void exchangeCenterAndMedalWallOpenTheirPagesOnlyWhenSet() {
        openMineAs(1);
        Intent page = tap(R.id.ll_exchange_center);
        assertOpens(PlatformWebActivity.class, page);
        // Both rows open PlatformWebActivity; the URL comes from the user's moneyChanger or
        // medalWall field.
        assertEquals(server.store.users.get(1).moneyChanger, page.getStringExtra("platformUrl"));
        assertEquals(server.store.users.get(1).medalWall, tap(R.id.ll_medal).getStringExtra("platformUrl"));
        // The first controller is destroyed before a new one is built; tearDown destroys the
        // second.
        controller.destroy();
        openMineAs(AccountSupport.newUser());
        // A new user has no such URLs, so both rows and the "more services" header are hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_exchange_center).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_medal).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_more).getVisibility());
    }
}
