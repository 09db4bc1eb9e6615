/*
 * Robolectric tests cover the vertical-video list player, where ListPlayerActivity hosts an
 * AliyunListPlayerView whose inner RecyclerView pages through videos. open() builds the activity
 * with the extras the feeds pass and waits until the view has its video list and the current page
 * has its player attached. page(), onPage() and tap() then act on the row at the player's current
 * position. setUp logs in as user 19. Tests change the stub store under its lock to get a known
 * start, then compare lists, counts, toasts, dialogs and started intents with it. close() tears
 * the activity down after each test, and mid-test before a second open.
 */
package com.taltero.app;

import static com.taltero.app.ContentPageHelper.*;
import static com.taltero.app.TestSupport.*;
import static org.junit.Assert.*;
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
import com.taltero.app.ui.activity.*;
import com.taltero.app.view.AliyunListPlayerView;
import com.taltero.stub.Store;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Issue 7, ListPlayerActivity LP1-LP8 with AliyunListPlayerView: user 19 acts on vertical videos 46
 * (by user 8, work W1012) and 47; the lists by type are only read, as user 2.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPlayerTest {
    /**
     * USER acts on VIDEO; tests read its counts from the store before acting, then expect the
     * changed value.
     */
    private static final int USER = 19;
    private static final int VIDEO = 46;
    private Store store;
    /**
     * Kept so close() can pause, stop and destroy the activity; null when none is open.
     */
    private ActivityController<ListPlayerActivity> controller;
    private ListPlayerActivity activity;
    private AliyunListPlayerView player;

    @Before
    public void setUp() {
        store = TestSupport.server().store;
        // Runs before each test; tests that need another user log in again.
        login(USER);
    }

    @After
    public void close() {
        if (controller != null) {
            // Setting it to null lets a test call close() itself without @After tearing down
            // twice.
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
        // First wait: the video list has arrived. Second wait: the row at the current position
        // exists and its list_player_root holds a child.
        waitFor(() -> player.mVideoListItem != null);
        waitFor(() -> page() != null && ((ViewGroup) page().findViewById(R.id.list_player_root)).getChildCount() > 0);
    }

    private RecyclerView list() {
        // Child 0 of the view is the refresh layout, as swipeLoadMoreAndRefresh casts it. Its
        // child 0 holds the RecyclerView among other views, so the list is found by type.
        ViewGroup kernel = (ViewGroup) ((ViewGroup) player.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < kernel.getChildCount(); i++) {
            if (kernel.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) kernel.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    /** The page on screen, the one that holds the player. */
    private View page() {
        return row(list(), player.mCurrentPosition);
    }

    private String onPage(int id) {
        return text(page().findViewById(id)).trim();
    }

    private void tap(int id) {
        page().findViewById(id).performClick();
    }

    private List<Integer> ids() {
        // Video ids in list order, which the tests compare as lists.
        return player.mVideoListItem.stream().map(v -> v.getId()).collect(Collectors.toList());
    }

    private Store.Video video(int id) {
        return store.videos.get(id);
    }

    @Test
    public void eachTypeOpensAtTheVideoWithItsList() { // LP1
        login(2);
        // Types 0 to 5 each check the rest of the list against a rule: liked by user 2, collected
        // by user 2, posted by user 2, posted by the userId extra, of the work code, and any.
        checkList(25, 0, 0, null, v -> v.likes.contains(2));
        checkList(27, 1, 0, null, v -> v.collects.contains(2));
        checkList(31, 2, 0, null, v -> v.userId == 2);
        checkList(36, 3, 6, null, v -> v.userId == 6);
        checkList(25, 4, 0, "W1001", v -> v.wordCode.equals("W1001"));
        checkList(40, 5, 0, null, v -> true);
        open(40, 6, 0, null);
        // Type 6 gives a list of only the opened video.
        assertEquals(List.of(40), ids());
        assertEquals(video(40).descrip, onPage(R.id.tv_profile));
    }

    /**
     * Requires the opened video first and at least one other video. Each other video must differ
     * from it, have videoType 1 and pass belongs. The call closes at the end so the next one opens
     * afresh.
     */
    private void checkList(int id, int type, int userId, String wordCode, Predicate<Store.Video> belongs) {
        open(id, type, userId, wordCode);
        List<Integer> ids = ids();
        assertEquals(id, (int) ids.get(0));
        assertTrue("type " + type + " " + ids, ids.size() > 1 && ids.subList(1, ids.size()).stream()
                .allMatch(o -> o != id && video(o).videoType == 1 && belongs.test(video(o))));
        assertEquals(video(id).descrip, onPage(R.id.tv_profile));
        close();
    }

    @Test
    public void swipeLoadMoreAndRefresh() { // LP2
        open(25, 5, 0, null);
        List<Integer> first = ids();
        SmartRefreshLayout refresh = (SmartRefreshLayout) player.getChildAt(0);
        loadMore(refresh);
        await(() -> ids().size() > first.size());
        List<Integer> more = ids();
        // The loaded list must start with the first page, hold no duplicate ids and match the
        // adapter's item count.
        assertEquals(first, more.subList(0, first.size()));
        assertEquals(more.size(), new HashSet<>(more).size());
        assertEquals(more.size(), list().getAdapter().getItemCount());

        list().smoothScrollToPosition(1); // the user swipes up to the next video, which then plays
        // Both the position and the playing item's id must move to the second video.
        await(() -> player.mCurrentPosition == 1 && player.getCurrentItem().getId() == more.get(1));

        userPause();
        refresh.autoRefresh(); // the list starts again at the video and its first page
        // After refresh the list equals the first page again, so the videos added by load more are
        // dropped.
        await(() -> ids().equals(first));
    }

    @Test
    public void aCompletedShareIsReportedAndItsCountShown() { // LP3
        open(VIDEO, 6, 0, null);
        int forward = video(VIDEO).forward;
        // Answer 0 is counted as a share: the store's forward count and the page both rise by one.
        wechatAnswersShare(0);
        waitFor(() -> video(VIDEO).forward == forward + 1 && onPage(R.id.tv_share_num).equals(String.valueOf(forward + 1)));
        wechatAnswersShare(-2);
        waitFor(() -> "分享失败".equals(toast()));
        // Answer -2 gives a failure toast and leaves the count unchanged.
        assertEquals(forward + 1, video(VIDEO).forward);
    }

    @Test
    public void shareSheetCollectsSharesAndReports() { // LP4
        synchronized (store) {
            // USER starts out not collecting the video, so the first pass collects it and the
            // second removes it. Each pass checks the label, the toast and the store.
            video(VIDEO).collects.remove(USER);
        }
        open(VIDEO, 6, 0, null);
        for (boolean now : new boolean[]{true, false}) {
            tap(R.id.tv_share_num);
            assertEquals(now ? "收藏" : "已收藏", text(dialog().findViewById(R.id.tv_collect)).trim());
            dialog().findViewById(R.id.ll_collect).performClick();
            waitFor(() -> (now ? "已收藏" : "已取消收藏").equals(toast()));
            assertEquals(now, video(VIDEO).collects.contains(USER));
        }
        tap(R.id.tv_share_num);
        dialog().findViewById(R.id.ll_wechat).performClick();
        // The share-to-chat entry only toasts in this environment, so the test checks that
        // message.
        assertEquals("您还没有安装微信", toast());
        tap(R.id.tv_share_num);
        dialog().findViewById(R.id.ll_report).performClick();
        Intent next = started(ReportActivity.class);
        // reportType defaults to -1, so a missing extra cannot pass for the expected 0.
        assertEquals(List.of(VIDEO, 0), List.of(next.getIntExtra("workId", 0), next.getIntExtra("reportType", -1)));
    }

    @Test
    public void commentsOpenAndAPostUpdatesTheCount() { // LP5
        open(VIDEO, 6, 0, null);
        tap(R.id.tv_comment_num);
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.rv_comment) != null);
        Dialog sheet = dialog();
        // The sheet title shows the store's comment count in full-width parentheses.
        assertEquals("评论（" + store.commentCount(0, VIDEO) + "）", text(sheet.findViewById(R.id.tv_dialog_title)).trim());
        String count = String.valueOf(store.commentCount(0, VIDEO) + 1);
        // The input lives in a newer dialog, so dialog() is read again after this tap while sheet
        // keeps the comment sheet.
        sheet.findViewById(R.id.cv_input).performClick();
        ((EditText) dialog().findViewById(R.id.et_input_message)).setText("竖屏看着舒服");
        dialog().findViewById(R.id.tv_send).performClick();
        await(() -> text(sheet.findViewById(R.id.tv_dialog_title)).trim().equals("评论（" + count + "）"));
        assertEquals(count, onPage(R.id.tv_comment_num));
        // The store lists comments newest first, so index 0 is the post just sent.
        Store.Comment newest = store.commentsOn(0, VIDEO).get(0);
        assertEquals(List.of(USER, "竖屏看着舒服"), List.of(newest.fromUid, newest.content));
        await(() -> "竖屏看着舒服".equals(cell(sheet.findViewById(R.id.rv_comment), 0, R.id.tv_content)));
    }

    @Test
    public void watchTheFullDramaBindsAndOpensThePlatform() { // LP6
        open(VIDEO, 6, 0, null);
        // The size is taken before the tap, so the new binding is at index bound.
        int bound = store.bindings.size();
        tap(R.id.card_go_look);
        Intent next = started(WebPlayActivity.class);
        Store.Binding b = store.bindings.get(bound);
        assertEquals(List.of(USER, 0, VIDEO), List.of(b.userId, b.type, b.id));
        // playUrl is the first platform URL of the video's work.
        assertEquals(store.workByCode(video(VIDEO).wordCode).platforms.get(0).platformUrl, next.getStringExtra("playUrl"));
    }

    @Test
    public void watchTheFullDramaWithNoPlatformOrAFailedBindStaysPut() { // LP6 error paths
        Store.Work work = store.workByCode(video(VIDEO).wordCode);
        List<Store.Platform> platforms = new ArrayList<>(work.platforms);
        synchronized (store) {
            // The work's platforms are emptied under the lock and restored in finally, so other
            // tests still see the seed.
            work.platforms.clear();
        }
        try {
            open(VIDEO, 6, 0, null);
            // rxErrors collects errors raised during the tap. None are expected, and no activity
            // is started.
            assertEquals(List.of(), rxErrors(() -> tap(R.id.card_go_look)));
            assertNull(nextStarted());
            endSession();
            // The tap is repeated after endSession, with the same expectation of no errors.
            assertEquals(List.of(), rxErrors(() -> tap(R.id.card_go_look)));
        } finally {
            synchronized (store) {
                work.platforms.addAll(platforms);
            }
        }
    }

    @Test
    public void networkChangesAreAnnounced() { // LP7
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi, mobile, and -1 for no network, which becomes a null active network. The first
        // state only opens the activity and has no message to check.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1};
        String[] said = {null, "当前为非Wi-Fi环境，请注意流量消耗", "无网络"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(types[i] < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            if (i == 0) {
                open(VIDEO, 6, 0, null);
            } else {
                // The broadcast is sent and the main looper idled, so the receiver runs before the
                // toast is read.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(said[i], toast());
            }
        }
    }

    @Test
    public void backAndTheAuthorsHead() { // LP8
        open(36, 3, 6, null);
        tap(R.id.iv_head);
        // Opened from an author's list, with type 3 and that author, the head finishes the
        // activity instead of opening the author page.
        assertTrue(activity.isFinishing());
        close();
        open(VIDEO, 6, 0, null);
        tap(R.id.iv_head);
        // Opened as type 6, the head opens DoyenActivity with the video's author.
        assertEquals(video(VIDEO).userId, started(DoyenActivity.class).getIntExtra("userId", 0));
        // The back button comes from the player library's resources and also finishes the
        // activity.
        activity.findViewById(com.aliyun.vodplayer.R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void likeAndFollowOnThePage() { // the view's like and follow
        int author = video(47).userId;
        // The like and the follow are removed under the lock, so both taps start from off.
        synchronized (store) {
            video(47).likes.remove(USER);
            store.follows.removeIf(f -> f.follower == USER && f.followee == author);
        }
        open(47, 6, 0, null);
        tap(R.id.iv_praise);
        // The shown praise count must equal what the store computes for the video.
        waitFor(() -> video(47).likes.contains(USER) && onPage(R.id.tv_praise_num).equals(String.valueOf(store.videoGood(video(47)))));
        tap(R.id.iv_focus);
        // Following hides iv_focus on the page.
        waitFor(() -> store.isFollowing(USER, author) && page().findViewById(R.id.iv_focus).getVisibility() == View.GONE);
    }

    @Test
    public void unknownVideoShowsTheServerMessage() { // LP1 error path
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPlayerActivity.class).putExtra("id", 99999);
        // Only an unknown id is passed. The controller is stored so @After still closes the
        // activity.
        controller = Robolectric.buildActivity(ListPlayerActivity.class, intent).setup();
        waitFor(() -> "视频不存在或已删除".equals(toast()));
    }
}
