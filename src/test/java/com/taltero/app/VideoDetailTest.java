package com.taltero.app;

import static com.taltero.app.ContentPageHelper.await;
import static com.taltero.app.ContentPageHelper.loadMore;
import static com.taltero.app.ContentPageHelper.oneClick;
import static com.taltero.app.ContentPageHelper.row;
import static com.taltero.app.ContentPageHelper.wechatAnswersShare;
import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.logout;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taltero.app.ui.activity.DoyenActivity;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.app.ui.activity.HorizontalDetailActivity;
import com.taltero.app.ui.activity.LoginActivity;
import com.taltero.app.ui.activity.ReportActivity;
import com.taltero.app.ui.activity.WebPlayActivity;
import com.taltero.stub.ApiServer;
import com.taltero.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 7, HorizontalDetailActivity HD1-HD12. Video 21 (by user 7, work W1011 with platforms) is
 * watched by user 21; both are changed only here.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    static final int VIDEO = 21;
    private static final int USER = 21;
    private static final int AUTHOR = 7;
    private ApiServer server;
    private Store store;
    private ActivityController<HorizontalDetailActivity> controller;
    private HorizontalDetailActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        store = server.store;
        login(USER);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the detail the way the feeds do: HorizontalDetailActivity with extra id. */
    private void open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HorizontalDetailActivity.class).putExtra("id", id);
        controller = Robolectric.buildActivity(HorizontalDetailActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> text(activity.findViewById(R.id.tv_nick_name)).length() > 0);
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int plays(boolean over) {
        synchronized (store) {
            int n = 0;
            for (Store.Play p : store.plays) {
                n += p.videoId == VIDEO && p.userId == USER && p.over == over ? 1 : 0;
            }
            return n;
        }
    }

    private Store.Video video() {
        return store.videos.get(VIDEO);
    }

    @Test
    public void detailShowsTheVideoAndPlaysIt() { // HD1
        int started = plays(false);
        open(VIDEO);
        Store.Work work = store.workByCode(video().wordCode);
        assertEquals(store.users.get(AUTHOR).nickName, shown(R.id.tv_nick_name));
        assertEquals("聚剧号：" + (100000 + AUTHOR), shown(R.id.tv_video_number));
        assertEquals(store.isFollowing(USER, AUTHOR) ? "已关注" : "+ 关注", shown(R.id.tv_focus));
        assertEquals(String.valueOf(store.videoGood(video())), shown(R.id.tv_praise_num));
        assertEquals(video().descrip, shown(R.id.tv_profile));
        assertEquals(String.valueOf(store.commentCount(0, VIDEO)), shown(R.id.tv_comment_num));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.car_work).getVisibility());
        assertEquals(work.workName, shown(R.id.tv_work_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_go_look).getVisibility());
        AliyunVodPlayerView player = activity.findViewById(R.id.aliyunVodPlayerView);
        waitFor(() -> player.isPlaying() && plays(false) == started + 1);
    }

    @Test
    public void relatedVideosListAndOpen() { // HD2
        open(VIDEO);
        RecyclerView list = activity.findViewById(R.id.rv_detail);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<Integer> expected = new ArrayList<>();
        synchronized (store) {
            boolean after = false;
            List<Store.Video> all = new ArrayList<>(store.videos.values());
            all.sort((a, b) -> b.createTime.compareTo(a.createTime) != 0 ? b.createTime.compareTo(a.createTime) : b.id - a.id);
            for (Store.Video v : all) {
                if (after && v.videoType == 0 && expected.size() < 10) {
                    expected.add(v.id);
                }
                after |= v.id == VIDEO;
            }
        }
        assertEquals(expected.size(), list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(store.videos.get(expected.get(0)).descrip, text(first.findViewById(R.id.tv_video_desc)).trim());

        // load-more asks the server again and appends what it answers (the same videoId each time)
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        loadMore(refresh);
        await(() -> list.getAdapter().getItemCount() == 2 * expected.size());

        first.performClick();
        Intent next = nextStarted();
        assertEquals(HorizontalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((int) expected.get(0), next.getIntExtra("id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loopAndLeavingReportPlayStats() { // HD3
        open(VIDEO);
        AliyunVodPlayerView player = activity.findViewById(R.id.aliyunVodPlayerView);
        waitFor(player::isPlaying);
        int started = plays(false);
        int over = plays(true);
        player.finishPlayback();
        waitFor(() -> plays(true) == over + 1 && plays(false) == started + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        controller.pause().stop();
        waitFor(() -> plays(true) == over + 2);
        synchronized (store) {
            List<Long> seconds = new ArrayList<>();
            for (Store.Play p : store.plays) {
                if (p.videoId == VIDEO && p.userId == USER && p.over) {
                    seconds.add(p.seconds);
                }
            }
            assertEquals(List.of(15L, 4L), seconds.subList(seconds.size() - 2, seconds.size()));
        }
        controller.destroy();
        controller = null;
    }

    @Test
    public void likeAndUnlike() { // HD4
        synchronized (store) {
            video().likes.remove(USER);
        }
        open(VIDEO);
        activity.findViewById(R.id.ll_praise).performClick();
        waitFor(() -> video().likes.contains(USER));
        waitFor(() -> shown(R.id.tv_praise_num).equals(String.valueOf(store.videoGood(video()))));
        activity.findViewById(R.id.ll_praise).performClick();
        waitFor(() -> !video().likes.contains(USER));
        waitFor(() -> shown(R.id.tv_praise_num).equals(String.valueOf(store.videoGood(video()))));
    }

    @Test
    public void followAndUnfollowTheAuthor() { // HD5
        open(VIDEO);
        boolean was = store.isFollowing(USER, AUTHOR);
        activity.findViewById(R.id.card_focus).performClick();
        waitFor(() -> store.isFollowing(USER, AUTHOR) != was);
        waitFor(() -> shown(R.id.tv_focus).equals(was ? "+ 关注" : "已关注"));
        activity.findViewById(R.id.card_focus).performClick();
        waitFor(() -> store.isFollowing(USER, AUTHOR) == was);
        waitFor(() -> shown(R.id.tv_focus).equals(was ? "已关注" : "+ 关注"));
    }

    @Test
    public void followingOneselfIsRefusedWithTheServerMessage() { // HD5 error path
        login(AUTHOR);
        open(VIDEO);
        activity.findViewById(R.id.card_focus).performClick();
        waitFor(() -> "不能关注自己".equals(toast()));
        assertEquals("+ 关注", shown(R.id.tv_focus));
    }

    @Test
    public void unknownVideoShowsTheServerMessage() { // HD1 error path
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HorizontalDetailActivity.class).putExtra("id", 99999);
        controller = Robolectric.buildActivity(HorizontalDetailActivity.class, intent).setup();
        waitFor(() -> "视频不存在或已删除".equals(toast()));
    }

    @Test
    public void authorHeadOpensTheAuthorsPage() { // HD6
        open(VIDEO);
        activity.findViewById(R.id.iv_head).performClick();
        Intent next = nextStarted();
        assertEquals(DoyenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AUTHOR, next.getIntExtra("userId", 0));
        assertEquals(VIDEO, next.getIntExtra("videoId", 0));
    }

    @Test
    public void commentsOpenInTheCommentSheet() { // HD7
        open(VIDEO);
        oneClick(activity.findViewById(R.id.card_write_comment));
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_dialog_title) != null);
        Dialog sheet = dialog();
        assertEquals("评论（" + store.commentCount(0, VIDEO) + "）", text(sheet.findViewById(R.id.tv_dialog_title)).trim());
        RecyclerView list = sheet.findViewById(R.id.rv_comment);
        assertEquals(store.commentsOn(0, VIDEO).size(), list.getAdapter().getItemCount());
        assertEquals(list.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE,
                sheet.findViewById(R.id.fl_none).getVisibility());
    }

    @Test
    public void workCardOpensTheWork() { // HD8
        open(VIDEO);
        Store.Work work = store.workByCode(video().wordCode);
        activity.findViewById(R.id.car_work).performClick();
        Intent next = nextStarted();
        assertEquals(FilmDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(work.id, next.getIntExtra("workId", 0));
        assertEquals(work.wordCode, next.getStringExtra("wordCode"));
    }

    @Test
    public void watchTheFullDramaBindsAndOpensThePlatform() { // HD9
        open(VIDEO);
        int bound = store.bindings.size();
        activity.findViewById(R.id.card_go_look).performClick();
        waitFor(() -> store.bindings.size() == bound + 1);
        Store.Binding b = store.bindings.get(bound);
        assertEquals(List.of(USER, 0, VIDEO), List.of(b.userId, b.type, b.id));
        Intent next = null;
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = nextStarted();
        }
        assertEquals(WebPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(store.workByCode(video().wordCode).platforms.get(0).platformUrl, next.getStringExtra("playUrl"));
    }

    @Test
    public void collectAndUncollectFromTheShareSheet() { // HD10
        synchronized (store) {
            video().collects.remove(USER);
        }
        open(VIDEO);
        activity.findViewById(R.id.iv_share).performClick();
        Dialog sheet = dialog();
        assertEquals("收藏", text(sheet.findViewById(R.id.tv_collect)).trim());
        sheet.findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        assertTrue(video().collects.contains(USER));
        activity.findViewById(R.id.iv_share).performClick();
        assertEquals("已收藏", text(dialog().findViewById(R.id.tv_collect)).trim());
        dialog().findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertFalse(video().collects.contains(USER));
    }

    @Test
    public void shareToWeChatAndReportTheAnswer() { // HD11
        open(VIDEO);
        activity.findViewById(R.id.ll_wechat_share).performClick();
        assertEquals("您还没有安装微信", toast());
        activity.findViewById(R.id.iv_share).performClick();
        dialog().findViewById(R.id.ll_timeline).performClick();
        assertEquals("您还没有安装微信", toast());

        int forward = video().forward;
        wechatAnswersShare(0);
        waitFor(() -> video().forward == forward + 1);
        wechatAnswersShare(-2);
        waitFor(() -> "分享失败".equals(toast()));
        assertEquals(forward + 1, video().forward);
    }

    @Test
    public void reportFromTheShareSheetNeedsALogin() { // HD12
        open(VIDEO);
        activity.findViewById(R.id.iv_share).performClick();
        dialog().findViewById(R.id.ll_report).performClick();
        Intent next = nextStarted();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VIDEO, next.getIntExtra("workId", 0));
        assertEquals(0, next.getIntExtra("reportType", -1));

        logout();
        activity.findViewById(R.id.iv_share).performClick();
        dialog().findViewById(R.id.ll_report).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rotatingHidesTheBottomBar() { // HD12 rotation
        open(VIDEO);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_bottom).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_bottom).getVisibility());
    }
}
