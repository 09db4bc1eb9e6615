/*
 * Drives HorizontalDetailActivity under Robolectric against a test server whose Store holds
 * videos, users, plays, likes, follows, bindings and collects, and checks each screen action
 * against that Store. Each test is logged in as user 21 by setUp, opens a detail screen through
 * open, then taps views and polls with waitFor until the Store and the shown text agree. Reads of
 * the plays list and edits of collects hold the Store's monitor. tearDown winds down whatever
 * controller a test leaves open.
 */
package com.taltero.app;

import static com.taltero.app.ContentPageHelper.*;
import static com.taltero.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.taltero.app.bean.VideoListItem;
import com.taltero.app.ui.activity.*;
import com.taltero.app.ui.adapter.DetailAdapter;
import com.taltero.app.util.SpUtil;
import com.taltero.stub.Store;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 7, HorizontalDetailActivity HD1-HD12: user 21 watches video 21 (by user 7, work W1011). */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    /**
     * VIDEO and USER share the value 21 but index different tables; AUTHOR is the uploader the
     * assertions expect for VIDEO.
     */
    private static final int VIDEO = 21;
    private static final int USER = 21;
    private static final int AUTHOR = 7;
    private Store store;
    /**
     * Set by open; a test that destroys the activity itself sets this back to null so tearDown
     * does not pause, stop and destroy it a second time.
     */
    private ActivityController<HorizontalDetailActivity> controller;
    private HorizontalDetailActivity activity;

    @Before
    public void setUp() {
        // The Store is shared between tests, so assertions compare against counts and states read
        // just before each action rather than fixed values.
        store = TestSupport.server().store;
        // Every test starts as the viewer; tests that need the author or no login call login or
        // logout again afterwards.
        login(USER);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the detail as the feeds do: HorizontalDetailActivity with extra id. */
    private void open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HorizontalDetailActivity.class).putExtra("id", id);
        // setup runs the activity through create, start and resume, so its views exist when get
        // returns.
        controller = Robolectric.buildActivity(HorizontalDetailActivity.class, intent).setup();
        activity = controller.get();
        // an unknown id waits for the refusal; a late answer of an earlier test could toast it too
        waitFor(() -> store.videos.containsKey(id) ? shown(R.id.tv_nick_name).length() > 0 : "视频不存在或已删除".equals(toast()));
    }

    private String shown(int id) {
        // Trimmed so surrounding spaces in the bound text do not break equality checks.
        return text(activity.findViewById(id)).trim();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Counts this viewer's play records for VIDEO: false selects start records and true end
     * records, which carry the seconds watched.
     */
    private int plays(boolean over) {
        // The stream runs while holding the Store's monitor, giving a count over one consistent
        // view of plays.
        synchronized (store) {
            return (int) store.plays.stream().filter(p -> p.videoId == VIDEO && p.userId == USER && p.over == over).count();
        }
    }

    private Store.Video video() {
        return store.videos.get(VIDEO);
    }

    @Test
    public void detailShowsTheVideoAndPlaysIt() { // HD1
        // Baseline taken before open, since earlier tests may already have recorded plays for this
        // pair.
        int started = plays(false);
        open(VIDEO);
        assertEquals(store.users.get(AUTHOR).nickName, shown(R.id.tv_nick_name));
        // The shown number is the author's id offset by 100000, so author 7 shows 100007.
        assertEquals("聚剧号：" + (100000 + AUTHOR), shown(R.id.tv_video_number));
        // The expected label follows the Store's current follow state, which other tests toggle
        // and restore.
        assertEquals(store.isFollowing(USER, AUTHOR) ? "已关注" : "+ 关注", shown(R.id.tv_focus));
        assertEquals(String.valueOf(store.videoGood(video())), shown(R.id.tv_praise_num));
        assertEquals(video().descrip, shown(R.id.tv_profile));
        // Uses the same type value 0 that the binding and report checks below expect for a video.
        assertEquals(String.valueOf(store.commentCount(0, VIDEO)), shown(R.id.tv_comment_num));
        assertEquals(store.workByCode(video().wordCode).workName, shown(R.id.tv_work_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_go_look).getVisibility());
        AliyunVodPlayerView player = activity.findViewById(R.id.aliyunVodPlayerView);
        // Playback and the start report both arrive after open returns, so they are polled;
        // exactly one new start record is expected.
        waitFor(() -> player.isPlaying() && plays(false) == started + 1);
    }

    @Test
    public void unknownVideoShowsTheServerMessage() { // HD1 error path
        // 99999 is not in store.videos, so open waits for the refusal toast instead of the
        // nickname.
        open(99999);
        assertEquals("视频不存在或已删除", toast());
        // No detail answer was bound, so the nickname stays empty.
        assertEquals("", shown(R.id.tv_nick_name));
    }

    @Test
    public void relatedVideosListLoadMoreAndOpen() { // HD2
        open(1); // the newest landscape video: more than a page of related videos follows it
        RecyclerView list = activity.findViewById(R.id.rv_detail);
        // The related list fills after the detail itself, so it is polled separately.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int n = list.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            String desc = cell(list, i, R.id.tv_video_desc);
            // Each row must match, by description, some video of type 0 other than the opened one.
            assertTrue(store.videos.values().stream().anyMatch(v -> v.videoType == 0 && v.id != 1 && v.descrip.equals(desc)));
        }
        // load-more asks for the videos after the last related one: none of them was on the first page
        List<Integer> firstPage = new ArrayList<>();
        // The wait below relies on this being the same list load-more appends to, so items grows
        // in place.
        List<VideoListItem> items = ((DetailAdapter) list.getAdapter()).getItemList();
        items.forEach(v -> firstPage.add(v.getId()));
        loadMore(activity.findViewById(R.id.refresh_layout));
        await(() -> items.size() > n);
        // Only the appended tail is checked against the ids of the first page.
        items.subList(n, items.size()).forEach(v -> assertFalse(firstPage.contains(v.getId())));
        String first = cell(list, 0, R.id.tv_video_desc);
        row(list, 0).performClick();
        int id = started(HorizontalDetailActivity.class).getIntExtra("id", 0);
        assertEquals(first, store.videos.get(id).descrip);
        // Opening a related video starts a new detail with that video's id and finishes this one
        // rather than stacking detail screens.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loopAndLeavingReportPlayStats() { // HD3
        int started = plays(false);
        int over = plays(true);
        open(VIDEO);
        AliyunVodPlayerView player = activity.findViewById(R.id.aliyunVodPlayerView);
        waitFor(() -> player.isPlaying() && plays(false) == started + 1);
        // Ending the clip makes the screen loop, which the Store sees as one end record plus one
        // fresh start record.
        player.finishPlayback();
        waitFor(() -> plays(true) == over + 1 && plays(false) == started + 2);
        // Advances the main looper 4.5 seconds into the new loop, which the next end record is
        // expected to report as 4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        // Stopping, without destroying, is what sends the second end record.
        controller.pause().stop();
        waitFor(() -> plays(true) == over + 2);
        List<Long> seconds = new ArrayList<>();
        synchronized (store) {
            store.plays.stream().filter(p -> p.videoId == VIDEO && p.userId == USER && p.over).forEach(p -> seconds.add(p.seconds));
        }
        // The last two end records are the full looped run of 15 seconds and the 4 seconds played
        // before stop.
        assertEquals(List.of(15L, 4L), seconds.subList(seconds.size() - 2, seconds.size()));
        controller.destroy();
        // Nulled after destroy so tearDown skips this controller.
        controller = null;
    }

    @Test
    public void likeAndUnlike() { // HD4
        // The start state is read from the Store, so the loop toggles to the opposite and back,
        // leaving the Store as found.
        boolean was = video().likes.contains(USER);
        open(VIDEO);
        for (boolean now : new boolean[]{!was, was}) {
            tap(R.id.ll_praise);
            // Both Store membership and the count shown from videoGood must agree before the next
            // tap.
            waitFor(() -> video().likes.contains(USER) == now
                    && shown(R.id.tv_praise_num).equals(String.valueOf(store.videoGood(video()))));
        }
    }

    @Test
    public void followAndUnfollowTheAuthor() { // HD5
        open(VIDEO);
        boolean was = store.isFollowing(USER, AUTHOR);
        for (boolean now : new boolean[]{!was, was}) {
            tap(R.id.card_focus);
            waitFor(() -> store.isFollowing(USER, AUTHOR) == now && shown(R.id.tv_focus).equals(now ? "已关注" : "+ 关注"));
        }
    }

    @Test
    public void followingOneselfIsRefusedWithTheServerMessage() { // HD5 error path
        // Logging in as the author after setUp makes the follow target the viewer themselves,
        // which the server refuses.
        login(AUTHOR);
        open(VIDEO);
        tap(R.id.card_focus);
        waitFor(() -> "不能关注自己".equals(toast()));
        // The refusal changes nothing, so the label stays on the unfollowed text.
        assertEquals("+ 关注", shown(R.id.tv_focus));
    }

    @Test
    public void authorHeadOpensTheAuthorsPage() { // HD6
        open(VIDEO);
        tap(R.id.iv_head);
        Intent next = started(DoyenActivity.class);
        assertEquals(List.of(AUTHOR, VIDEO), List.of(next.getIntExtra("userId", 0), next.getIntExtra("videoId", 0)));
    }

    @Test
    public void commentsOpenInTheCommentSheet() { // HD7 (more in CommentTest)
        open(VIDEO);
        oneClick(activity.findViewById(R.id.card_write_comment));
        // Waits until the current dialog is showing and holds the comment list before reading it.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.rv_comment) != null);
        assertEquals("评论（" + store.commentCount(0, VIDEO) + "）", text(dialog().findViewById(R.id.tv_dialog_title)).trim());
        RecyclerView list = dialog().findViewById(R.id.rv_comment);
        assertEquals(store.commentsOn(0, VIDEO).size(), list.getAdapter().getItemCount());
        // fl_none shows only when the list is empty.
        assertEquals(list.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE,
                dialog().findViewById(R.id.fl_none).getVisibility());
    }

    @Test
    public void workCardOpensTheWork() { // HD8
        open(VIDEO);
        tap(R.id.car_work);
        Intent next = started(FilmDetailActivity.class);
        Store.Work work = store.workByCode(video().wordCode);
        assertEquals(work.id, next.getIntExtra("workId", 0));
        // Both the work's id and its code are passed on.
        assertEquals(work.wordCode, next.getStringExtra("wordCode"));
    }

    @Test
    public void watchTheFullDramaBindsAndOpensThePlatform() { // HD9
        open(VIDEO);
        // Bindings are appended, so the size before the tap is the index of the new binding.
        int bound = store.bindings.size();
        tap(R.id.card_go_look);
        Intent next = started(WebPlayActivity.class);
        Store.Binding b = store.bindings.get(bound);
        assertEquals(List.of(USER, 0, VIDEO), List.of(b.userId, b.type, b.id));
        // The play URL is the first platform entry of the video's work.
        assertEquals(store.workByCode(video().wordCode).platforms.get(0).platformUrl, next.getStringExtra("playUrl"));
        // Building WebPlayActivity from the captured intent checks that the URL it loads carries
        // the stored login token.
        WebPlayActivity play = Robolectric.buildActivity(WebPlayActivity.class, next).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) play.findViewById(R.id.web_play)).getLastLoadedUrl());
        assertEquals(SpUtil.getInstance().getString("token"), loaded.getQueryParameter("token"));
    }

    @Test
    public void collectAndUncollectFromTheShareSheet() { // HD10
        synchronized (store) {
            // Clearing the collect first fixes the start state, so the first pass collects and the
            // second uncollects.
            video().collects.remove(USER);
        }
        open(VIDEO);
        for (boolean now : new boolean[]{true, false}) {
            tap(R.id.iv_share);
            // The sheet's label reflects the collect state at the moment the sheet opens.
            assertEquals(now ? "收藏" : "已收藏", text(dialog().findViewById(R.id.tv_collect)).trim());
            dialog().findViewById(R.id.ll_collect).performClick();
            waitFor(() -> (now ? "收藏成功" : "取消收藏成功").equals(toast()));
            assertEquals(now, video().collects.contains(USER));
        }
    }

    @Test
    public void shareToWeChatAndReportTheAnswer() { // HD11
        open(VIDEO);
        tap(R.id.ll_wechat_share);
        // In this environment both share entries stop at the not-installed toast, so no forward is
        // counted yet.
        assertEquals("您还没有安装微信", toast());
        tap(R.id.iv_share);
        dialog().findViewById(R.id.ll_timeline).performClick();
        assertEquals("您还没有安装微信", toast());
        int forward = video().forward;
        // A result of 0 is expected to raise forward by exactly one.
        wechatAnswersShare(0);
        waitFor(() -> video().forward == forward + 1);
        // A result of -2 must end in the failure toast and leave forward where the success left
        // it.
        wechatAnswersShare(-2);
        waitFor(() -> "分享失败".equals(toast()));
        assertEquals(forward + 1, video().forward);
    }

    @Test
    public void playAndShareCountsThatFailGoUnnoticed() { // HD1, HD11 error path
        open(VIDEO);
        AliyunVodPlayerView player = activity.findViewById(R.id.aliyunVodPlayerView);
        waitFor(player::isPlaying);
        // each fails: the first 401 clears the token, so each step starts a new ended session
        Runnable[] steps = {player::finishPlayback, () -> wechatAnswersShare(0), () -> controller.pause().stop()};
        for (Runnable step : steps) { // the loop reports playOver and addPlay; share; stop reports playOver
            // Ended again before every step, since a failed report clears the token for the next
            // one.
            endSession();
            // The step must leave rxErrors empty, which is how the test shows each failure goes
            // unnoticed.
            assertEquals(List.of(), rxErrors(step));
        }
        // Resumes the activity the last step stopped, so tearDown's pause, stop and destroy run in
        // order.
        controller.start().resume();
    }

    @Test
    public void reportFromTheShareSheetNeedsALogin() { // HD12
        open(VIDEO);
        tap(R.id.iv_share);
        dialog().findViewById(R.id.ll_report).performClick();
        Intent next = started(ReportActivity.class);
        // The video id travels in the workId extra, with reportType 0.
        assertEquals(List.of(VIDEO, 0), List.of(next.getIntExtra("workId", 0), next.getIntExtra("reportType", -1)));
        // After logout the same tap must open the login screen instead of the report screen.
        logout();
        tap(R.id.iv_share);
        dialog().findViewById(R.id.ll_report).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void rotatingHidesTheBottomBar() { // HD12 rotation
        open(VIDEO);
        // fl_bottom is expected hidden in landscape and shown again in portrait.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_bottom).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_bottom).getVisibility());
    }
}
