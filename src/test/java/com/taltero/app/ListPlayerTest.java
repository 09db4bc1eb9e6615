package com.taltero.app;

import static com.taltero.app.ContentPageHelper.await;
import static com.taltero.app.ContentPageHelper.cell;
import static com.taltero.app.ContentPageHelper.layout;
import static com.taltero.app.ContentPageHelper.loadMore;
import static com.taltero.app.ContentPageHelper.row;
import static com.taltero.app.ContentPageHelper.userPause;
import static com.taltero.app.ContentPageHelper.wechatAnswersShare;
import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taltero.app.bean.VideoListItem;
import com.taltero.app.ui.activity.DoyenActivity;
import com.taltero.app.ui.activity.ListPlayerActivity;
import com.taltero.app.ui.activity.ReportActivity;
import com.taltero.app.ui.activity.WebPlayActivity;
import com.taltero.app.view.AliyunListPlayerView;
import com.taltero.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * Issue 7, ListPlayerActivity LP1-LP8 with AliyunListPlayerView. User 19 acts on vertical videos 46
 * (by user 8, work W1012) and 47; the lists by type are read as user 2, who owns videos 31-35.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPlayerTest {
    private static final int USER = 19;
    private static final int VIDEO = 46;
    private Store store;
    private ActivityController<ListPlayerActivity> controller;
    private ListPlayerActivity activity;
    private AliyunListPlayerView player;

    @Before
    public void setUp() {
        store = TestSupport.server().store;
        login(USER);
    }

    @After
    public void tearDown() {
        close();
    }

    private void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Opens the player as the feeds do: extras id, type, and userId (type 3) or wordCode (type 4). */
    private void open(int id, int type, int userId, String wordCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPlayerActivity.class)
                .putExtra("id", id).putExtra("type", type).putExtra("userId", userId).putExtra("wordCode", wordCode);
        controller = Robolectric.buildActivity(ListPlayerActivity.class, intent).setup();
        activity = controller.get();
        player = activity.findViewById(R.id.list_player_view);
        waitFor(() -> player.mVideoListItem != null);
        layout(activity.getWindow().getDecorView());
        waitFor(() -> page() != null && page().findViewById(R.id.list_player_root) != null
                && ((ViewGroup) page().findViewById(R.id.list_player_root)).getChildCount() > 0);
    }

    private RecyclerView list() {
        return find(player);
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page on screen, the one that holds the player. */
    private View page() {
        return row(list(), player.mCurrentPosition);
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (VideoListItem item : player.mVideoListItem) {
            ids.add(item.getId());
        }
        return ids;
    }

    private Store.Video video(int id) {
        return store.videos.get(id);
    }

    @Test
    public void eachTypeOpensAtTheVideoWithItsList() { // LP1
        login(2);
        checkList(25, 0, 0, null, v -> v.likes.contains(2));
        checkList(27, 1, 0, null, v -> v.collects.contains(2));
        checkList(31, 2, 0, null, v -> v.userId == 2);
        checkList(36, 3, 6, null, v -> v.userId == 6);
        checkList(25, 4, 0, "W1001", v -> v.wordCode.equals("W1001"));
        checkList(40, 5, 0, null, v -> true);
        open(40, 6, 0, null);
        assertEquals(List.of(40), ids());
        assertEquals(store.videos.get(40).descrip, text(page().findViewById(R.id.tv_profile)).trim());
    }

    private void checkList(int id, int type, int userId, String wordCode, Predicate<Store.Video> belongs) {
        open(id, type, userId, wordCode);
        List<Integer> ids = ids();
        assertEquals(id, (int) ids.get(0));
        assertTrue("type " + type + " " + ids, ids.size() > 1);
        for (int other : ids.subList(1, ids.size())) {
            assertTrue("type " + type + " " + ids, other != id && video(other).videoType == 1 && belongs.test(video(other)));
        }
        assertEquals(store.videos.get(id).descrip, text(page().findViewById(R.id.tv_profile)).trim());
        close();
    }

    @Test
    public void loadMoreAppendsAfterTheLastAndRefreshReplaces() { // LP2
        open(25, 5, 0, null);
        List<Integer> first = ids();
        assertEquals(11, first.size());
        SmartRefreshLayout refresh = (SmartRefreshLayout) player.getChildAt(0);
        loadMore(refresh);
        await(() -> player.mVideoListItem.size() > first.size());
        List<Integer> more = ids();
        assertEquals(first, more.subList(0, first.size()));
        assertEquals(more.size(), new HashSet<>(more).size());
        assertEquals(more.size(), list().getAdapter().getItemCount());
        int cursor = more.get(more.size() - 1);

        list().smoothScrollToPosition(1); // the user swipes up to the next video, which then plays
        await(() -> player.mCurrentPosition == 1 && player.getCurrentItem().getId() == (int) more.get(1));

        userPause();
        refresh.autoRefresh();
        await(() -> ids().size() > 1 && !ids().get(1).equals(first.get(1)));
        List<Integer> replaced = ids();
        assertEquals(25, (int) replaced.get(0));
        assertFalse(replaced.contains(cursor));
        assertEquals(replaced.size(), list().getAdapter().getItemCount());
    }

    @Test
    public void aCompletedShareIsReportedAndItsCountShown() { // LP3
        open(VIDEO, 6, 0, null);
        int forward = video(VIDEO).forward;
        wechatAnswersShare(0);
        waitFor(() -> video(VIDEO).forward == forward + 1);
        waitFor(() -> text(page().findViewById(R.id.tv_share_num)).trim().equals(String.valueOf(forward + 1)));
        wechatAnswersShare(-2);
        waitFor(() -> "分享失败".equals(toast()));
        assertEquals(forward + 1, video(VIDEO).forward);
    }

    @Test
    public void shareSheetCollectsSharesAndReports() { // LP4
        synchronized (store) {
            video(VIDEO).collects.remove(USER);
        }
        open(VIDEO, 6, 0, null);
        page().findViewById(R.id.tv_share_num).performClick();
        dialog().findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "已收藏".equals(toast()));
        assertTrue(video(VIDEO).collects.contains(USER));
        page().findViewById(R.id.tv_share_num).performClick();
        assertEquals("已收藏", text(dialog().findViewById(R.id.tv_collect)).trim());
        dialog().findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "已取消收藏".equals(toast()));
        assertFalse(video(VIDEO).collects.contains(USER));

        page().findViewById(R.id.tv_share_num).performClick();
        dialog().findViewById(R.id.ll_wechat).performClick();
        assertEquals("您还没有安装微信", toast());
        page().findViewById(R.id.tv_share_num).performClick();
        dialog().findViewById(R.id.ll_report).performClick();
        Intent next = nextStarted();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VIDEO, next.getIntExtra("workId", 0));
        assertEquals(0, next.getIntExtra("reportType", -1));
    }

    @Test
    public void commentsOpenAndAPostUpdatesTheCount() { // LP5
        open(VIDEO, 6, 0, null);
        page().findViewById(R.id.tv_comment_num).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.rv_comment) != null);
        Dialog sheet = dialog();
        assertEquals("评论（" + store.commentCount(0, VIDEO) + "）", text(sheet.findViewById(R.id.tv_dialog_title)).trim());
        String count = String.valueOf(store.commentCount(0, VIDEO) + 1);
        sheet.findViewById(R.id.cv_input).performClick();
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText("竖屏看着舒服");
        input.findViewById(R.id.tv_send).performClick();
        await(() -> text(sheet.findViewById(R.id.tv_dialog_title)).trim().equals("评论（" + count + "）"));
        assertEquals(count, text(page().findViewById(R.id.tv_comment_num)).trim());
        Store.Comment newest = store.commentsOn(0, VIDEO).get(0);
        assertEquals(List.of(USER, "竖屏看着舒服"), List.of(newest.fromUid, newest.content));
        await(() -> "竖屏看着舒服".equals(cell(sheet.findViewById(R.id.rv_comment), 0, R.id.tv_content)));
    }

    @Test
    public void watchTheFullDramaBindsAndOpensThePlatform() { // LP6
        open(VIDEO, 6, 0, null);
        int bound = store.bindings.size();
        page().findViewById(R.id.card_go_look).performClick();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = nextStarted();
        }
        Store.Binding b = store.bindings.get(bound);
        assertEquals(List.of(USER, 0, VIDEO), List.of(b.userId, b.type, b.id));
        assertEquals(WebPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(store.workByCode(video(VIDEO).wordCode).platforms.get(0).platformUrl, next.getStringExtra("playUrl"));
    }

    @Test
    public void networkChangesAreAnnounced() { // LP7
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open(VIDEO, 6, 0, null);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前为非Wi-Fi环境，请注意流量消耗", toast());
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无网络", toast());
    }

    @Test
    public void backAndTheAuthorsHead() { // LP8
        open(36, 3, 6, null);
        page().findViewById(R.id.iv_head).performClick();
        assertTrue(activity.isFinishing());
        close();

        open(VIDEO, 6, 0, null);
        page().findViewById(R.id.iv_head).performClick();
        Intent next = nextStarted();
        assertEquals(DoyenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video(VIDEO).userId, next.getIntExtra("userId", 0));
        activity.findViewById(com.aliyun.vodplayer.R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void likeAndFollowOnThePage() { // LP8 (the view's like and follow)
        int author = video(47).userId;
        synchronized (store) {
            video(47).likes.remove(USER);
            store.follows.removeIf(f -> f.follower == USER && f.followee == author);
        }
        open(47, 6, 0, null);
        page().findViewById(R.id.iv_praise).performClick();
        waitFor(() -> video(47).likes.contains(USER)
                && text(page().findViewById(R.id.tv_praise_num)).trim().equals(String.valueOf(store.videoGood(video(47)))));
        assertEquals(View.VISIBLE, page().findViewById(R.id.iv_focus).getVisibility());
        page().findViewById(R.id.iv_focus).performClick();
        waitFor(() -> store.isFollowing(USER, author) && page().findViewById(R.id.iv_focus).getVisibility() == View.GONE);
    }

    @Test
    public void unknownVideoShowsTheServerMessage() { // LP1 error path
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPlayerActivity.class).putExtra("id", 99999);
        controller = Robolectric.buildActivity(ListPlayerActivity.class, intent).setup();
        waitFor(() -> "视频不存在或已删除".equals(toast()));
        assertNotNull(controller.get());
    }
}
