/*
 * Robolectric tests drive the work detail screen, opened through FilmScreens.film with the extras
 * workId and wordCode, against the stub server whose Store also supplies every expected value.
 * Each test first sets the session with login or logout, and the page's data arrives
 * asynchronously, so a test waits for a shown field before reading the rest. The 片单 toggle tests
 * add and then remove the same work, so user 14's list ends as seeded. Other tests cover the
 * where-to-watch dialog, the share dialog and an unknown work code.
 */
package com.taltero.app;

import static com.taltero.app.FilmScreens.column;
import static com.taltero.app.FilmScreens.film;
import static com.taltero.app.FilmScreens.row;
import static com.taltero.app.FilmScreens.started;
import static com.taltero.app.FilmScreens.text;
import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.endSession;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.logout;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.rxErrors;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.taltero.app.dialog.PlatformDialog;
import com.taltero.app.net.NetWork;
import com.taltero.app.ui.activity.EvaluateActivity;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.app.ui.activity.LoginActivity;
import com.taltero.app.ui.activity.PlatformWebActivity;
import com.taltero.app.ui.activity.WebPlayActivity;
import com.taltero.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Issue 8: FilmDetailActivity FD1-FD6, opened as the library opens it. Seed user 14 puts W1002 in its 片单 and
 * takes it out again (changed only here); W1002 and W1005 are read only.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailTest {

    @Before
    public void startServer() {
        server(); // before NetWork reads the base URL
    }

    /**
     * which picks the score: 0 is makeScore, 1 is leadingScore, anything else plotScore. The mean
     * is formatted to one decimal in Locale.ROOT so the separator is a dot on any default locale;
     * for example scores 3, 4 and 4 give 11 / 3 = 3.666…, shown as "3.7". An empty list divides 0
     * by 0 and gives "NaN".
     */
    private static String avg(List<Store.Comment> reviews, int which) {
        double sum = 0;
        for (Store.Comment c : reviews) {
            sum += which == 0 ? c.makeScore : which == 1 ? c.leadingScore : c.plotScore;
        }
        return String.format(Locale.ROOT, "%.1f", sum / reviews.size());
    }

    @Test
    public void workPageShowsTheWorkAndToggles片单() {
        login(14);
        Store store = server().store;
        Store.Work w = store.workByCode("W1002");
        FilmDetailActivity page = film(w);
        View root = page.getWindow().getDecorView();
        TabLayout tabs = page.findViewById(R.id.tab_film);
        // The work name is the first sign that the detail answer has been bound; until then the
        // other fields may still be empty.
        waitFor(() -> text(root, R.id.tv_work_name).equals(w.workName));
        // This review list drives the three averages and the first tab's count, so all four are
        // checked against the same data.
        List<Store.Comment> reviews = store.commentsOn(2, w.id);
        long articles = store.articles.values().stream().filter(a -> a.wordCode.equals(w.wordCode)).count();
        long videos = store.videos.values().stream().filter(v -> v.wordCode.equals(w.wordCode)).count();
        assertEquals(w.sketch, text(root, R.id.tv_sketch));
        assertEquals("共" + w.videosNum + "集 单集片长" + w.duration + "分钟", text(root, R.id.tv_num_duration));
        assertEquals("制作 " + avg(reviews, 0), text(root, R.id.tv_make));
        assertEquals("主创 " + avg(reviews, 1), text(root, R.id.tv_leading));
        assertEquals("剧情 " + avg(reviews, 2), text(root, R.id.tv_plot));
        assertEquals("发布点评", text(root, R.id.tv_comment));
        // Each tab title carries its count after a space, in the order reviews, articles, videos.
        assertEquals("点评 " + reviews.size(), tabs.getTabAt(0).getText().toString());
        assertEquals("文章 " + articles, tabs.getTabAt(1).getText().toString());
        assertEquals("视频 " + videos, tabs.getTabAt(2).getText().toString());
        // The platform row shows one item per platform of the work.
        assertEquals(w.platforms.size(), ((RecyclerView) page.findViewById(R.id.rv_platform)).getAdapter().getItemCount());

        // The label starts as 片单 because the work is not in user 14's list; a click flips both the
        // label and the Store, and the second click restores both.
        assertEquals("片单", text(root, R.id.tv_add_album));
        page.findViewById(R.id.card_add_album).performClick();
        waitFor(() -> "已加".equals(text(root, R.id.tv_add_album)));
        assertTrue(store.inMyPlay(14, w.wordCode));
        page.findViewById(R.id.card_add_album).performClick();
        waitFor(() -> "片单".equals(text(root, R.id.tv_add_album)));
        assertFalse(store.inMyPlay(14, w.wordCode));

        page.findViewById(R.id.card_evaluate).performClick();
        Intent evaluate = started(EvaluateActivity.class);
        // The default is true, so a missing extra fails the check instead of passing.
        assertFalse(evaluate.getBooleanExtra("isComment", true));
        assertEquals(w.id, evaluate.getIntExtra("workId", 0));
        assertEquals(w.wordCode, evaluate.getStringExtra("wordCode"));
        // Back has no confirmation; the activity is finishing right after the click.
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void myPlayListTapsThatFailDoNotCrash() { // add, then remove, each refused (401)
        login(14);
        Store.Work w = server().store.workByCode("W1002");
        FilmDetailActivity page = film(w);
        View root = page.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_work_name).equals(w.workName));
        // The first round adds and expects 已加, the second removes and expects 片单. Each round ends
        // the session so the first tap is refused, and it must leave rxErrors' list empty. It then
        // logs in again so the second tap succeeds.
        for (String after : new String[] {"已加", "片单"}) {
            endSession();
            assertEquals(List.of(), rxErrors(() -> page.findViewById(R.id.card_add_album).performClick()));
            login(14);
            page.findViewById(R.id.card_add_album).performClick();
            waitFor(() -> after.equals(text(root, R.id.tv_add_album)));
        }
    }

    /** Opens where-to-watch from the platform row and taps the platform at index i. */
    private static Dialog pick(FilmDetailActivity page, int i) {
        page.findViewById(R.id.ll_platform).performClick();
        Dialog d = dialog();
        // The platform row opens a PlatformDialog, which must be showing before a row can be
        // tapped.
        assertTrue(d instanceof PlatformDialog && d.isShowing());
        row(d.getWindow().getDecorView(), d.findViewById(R.id.rv_dialog_platform), i).performClick();
        // Tapping a row dismisses the dialog before anything else is checked.
        assertFalse(d.isShowing());
        return d;
    }

    @Test
    public void whereToWatchOpensThePlatformAndChecksLoginFor新时光() {
        login(14);
        Store.Work w = server().store.workByCode("W1005");
        FilmDetailActivity page = film(w);
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.rv_platform)).getAdapter().getItemCount() > 0);
        List<String> names = w.platforms.stream().map(p -> p.platformName).collect(Collectors.toList());
        // own is the index of 新时光 among the work's platforms. The first pick uses any other
        // platform: if 新时光 is at 0 it taps index 1, otherwise index 0.
        int own = names.indexOf("新时光");
        Dialog d = pick(page, own == 0 ? 1 : 0);
        View root = d.getWindow().getDecorView();
        RecyclerView list = d.findViewById(R.id.rv_dialog_platform);
        // The dialog lists the platforms in the work's own order.
        assertEquals(names, column(root, list, R.id.tv_platform_name));
        String[] pay = {"免费观看", "VIP免费观看", "付费观看", "用券观看"};
        for (int i = 0; i < names.size(); i++) {
            assertEquals(w.videosNum + "集全", text(row(root, list, i), R.id.tv_num));
            // isPay indexes the four labels, so it must lie between 0 and 3.
            assertEquals(pay[w.platforms.get(i).isPay], text(row(root, list, i), R.id.tv_is_free));
        }
        // Platforms other than 新时光 open PlatformWebActivity with their platformUrl.
        assertEquals(w.platforms.get(own == 0 ? 1 : 0).platformUrl,
                started(PlatformWebActivity.class).getStringExtra("platformUrl"));

        // 新时光 plays in the app once personalInfo answers for the logged-in user; logged out, the
        // server answers 401 and the app opens the login screen instead.
        pick(page, own);
        // Logged in, the 新时光 tap ends at WebPlayActivity carrying that platform's url as playUrl.
        // The wait lasts until such an intent is started.
        waitFor(() -> {
            Intent next = nextStarted();
            return next != null && w.platforms.get(own).platformUrl.equals(next.getStringExtra("playUrl"))
                    && next.getComponent().getClassName().equals(WebPlayActivity.class.getName());
        });
        logout();
        // The startLogin flag is set to false before the logged-out tap, which must then end at
        // LoginActivity.
        NetWork.INSTANCE.setStartLogin(false);
        pick(page, own);
        waitFor(() -> {
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void shareSaysDramasCannotBeShared() {
        // No login is needed for the share dialog.
        logout();
        FilmDetailActivity page = film(server().store.workByCode("W1002"));
        page.findViewById(R.id.iv_share).performClick();
        Dialog share = dialog();
        assertTrue(share.isShowing());
        // Collect, download and report are hidden in this share dialog.
        for (int hidden : new int[] {R.id.ll_collect, R.id.ll_download, R.id.ll_report}) {
            assertEquals(View.GONE, share.findViewById(hidden).getVisibility());
        }
        // The WeChat option shows the no-drama-sharing toast and closes the dialog.
        share.findViewById(R.id.ll_wechat).performClick();
        assertEquals("暂不支持剧分享", toast());
        assertFalse(share.isShowing());
    }

    @Test
    public void unknownWorkShowsTheServerMessage() {
        logout();
        // Only wordCode is set and the other fields keep their defaults, so the page requests a
        // code the Store does not have. The server's message is shown as a toast.
        Store.Work missing = new Store.Work();
        missing.wordCode = "W9999";
        film(missing);
        waitFor(() -> "作品不存在".equals(toast()));
    }
}
