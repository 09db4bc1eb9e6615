/*
 * Drives the article detail screen under Robolectric against an in-process stub server, and reads
 * the server's Store directly to derive every expected value. Each test logs the reader in, opens
 * the article with an intent carrying the id extra, and waits until the title is rendered. It then
 * taps views and either asserts at once or polls with waitFor until the store and the screen
 * agree. Toggle tests run two rounds from the seeded state, so the store ends as it began.
 * tearDown destroys the activity so the next setUp starts from a fresh screen.
 */
package com.taltero.app;

import static com.taltero.app.ContentPageHelper.*;
import static com.taltero.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltero.app.ui.activity.*;
import com.taltero.stub.Store;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Issue 7, ArticleDetailActivity AD1-AD10: user 20 reads article 25 (by user 7, reprinted, work W1012). */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    /**
     * Article under test, also used as the id passed in the intent and as the topic id for comment
     * counts and bindings.
     */
    private static final int ARTICLE = 25;
    private static final int USER = 20;
    private static final int AUTHOR = 7;
    /**
     * Shared stub store that the app changes through the server and the tests read; direct edits
     * here take its lock.
     */
    private Store store;
    private ActivityController<ArticleDetailActivity> controller;
    private ArticleDetailActivity activity;

    @Before
    public void setUp() {
        store = TestSupport.server().store;
        login(USER);
        open(ARTICLE);
    }

    /** Opens the article as the lists do: ArticleDetailActivity with extra id. */
    private void open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", id);
        // setup() runs create, start and resume, so the screen has already sent its load request
        // when open starts waiting.
        controller = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        activity = controller.get();
        // an unknown id waits for the refusal; a late answer of an earlier test could toast too
        waitFor(() -> store.articles.containsKey(id) ? shown(R.id.tv_title).length() > 0 : toast() != null);
    }

    @After
    public void tearDown() {
        // Runs the activity through pause, stop and destroy so no screen from this test stays
        // alive when the next setUp opens another.
        controller.pause().stop().destroy();
    }

    private String shown(int id) {
        // Trimmed so surrounding whitespace in a label does not break the equality checks.
        return text(activity.findViewById(id)).trim();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private Store.Article article() {
        return store.articles.get(ARTICLE);
    }

    @Test
    public void articleShowsWithItsHtmlBody() { // AD1
        Store.Article a = article();
        assertEquals(a.newsTitle, shown(R.id.tv_title));
        assertEquals(store.users.get(AUTHOR).nickName, shown(R.id.tv_user_name));
        // The expected number is the author id offset by 100000, so author 7 gives 100007.
        assertEquals("聚剧号：" + (100000 + AUTHOR), shown(R.id.tv_video_number));
        // The seed decides whether the reader already follows the author, so the expected label is
        // read from the store instead of fixed.
        assertEquals(store.isFollowing(USER, AUTHOR) ? "已关注" : "+ 关注", shown(R.id.tv_follow));
        assertEquals("发布时间：" + a.createTime, shown(R.id.tv_create_time));
        assertEquals("来源：转载自" + a.source, shown(R.id.tv_source));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_source_type_1).getVisibility());
        assertEquals(String.valueOf(store.articleGood(a)), shown(R.id.tv_praise_num));
        // Type 1 is the article topic type, the same one the comment sheet uses for articles.
        assertEquals(String.valueOf(store.commentCount(1, ARTICLE)), shown(R.id.tv_comment_num));
        WebView web = activity.findViewById(R.id.web_article);
        // Checks the shadow's last loadDataWithBaseURL call with contains, so any markup around
        // the article HTML does not matter.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(a.newsContent));
        assertEquals(store.workByCode(a.wordCode).workName, shown(R.id.tv_work_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_go_look).getVisibility());
    }

    @Test
    public void unknownArticleShowsTheServerMessage() { // AD1 error path
        // The screen opened by setUp is destroyed first; open then waits for a toast, because
        // 99999 is not a key of the store's articles.
        controller.pause().stop().destroy();
        open(99999);
        assertEquals("文章不存在或已删除", toast());
    }

    @Test
    public void likeAndUnlike() { // AD2
        // Starting state; the loop expects the opposite after the first tap and the original after
        // the second. If the reader had not liked it, that means liked, then not liked.
        boolean was = article().likes.contains(USER);
        for (boolean now : new boolean[]{!was, was}) {
            tap(R.id.ll_praise);
            // Both the store and the shown count must match, so a screen that updates late is
            // still waited for.
            waitFor(() -> article().likes.contains(USER) == now
                    && shown(R.id.tv_praise_num).equals(String.valueOf(store.articleGood(article()))));
        }
    }

    @Test
    public void followAndUnfollowTheAuthor() { // AD3
        boolean was = store.isFollowing(USER, AUTHOR);
        for (boolean now : new boolean[]{!was, was}) {
            // Same two-round toggle as the like test, checked on the follow label.
            tap(R.id.card_follow);
            waitFor(() -> store.isFollowing(USER, AUTHOR) == now && shown(R.id.tv_follow).equals(now ? "已关注" : "+ 关注"));
        }
    }

    @Test
    public void authorHeadOpensTheAuthorsPage() { // AD4
        tap(R.id.iv_user_head);
        // The default 0 can never equal author 7, so a missing extra fails the check.
        assertEquals(AUTHOR, started(DoyenActivity.class).getIntExtra("userId", 0));
    }

    @Test
    public void commentsOpenAsArticleComments() { // AD5 (posting, deleting: CommentTest)
        oneClick(activity.findViewById(R.id.card_write_comment));
        // The comment sheet appears after the tap, so this waits until it is showing and holds its
        // list.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.rv_comment) != null);
        assertEquals("评论（" + store.commentCount(1, ARTICLE) + "）", text(dialog().findViewById(R.id.tv_dialog_title)).trim());
        // The adapter must hold exactly as many rows as the store has comments on this article.
        assertEquals(store.commentsOn(1, ARTICLE).size(),
                ((RecyclerView) dialog().findViewById(R.id.rv_comment)).getAdapter().getItemCount());
    }

    @Test
    public void workCardOpensTheWork() { // AD6
        tap(R.id.car_work);
        Intent next = started(FilmDetailActivity.class);
        Store.Work work = store.workByCode(article().wordCode);
        assertEquals(work.id, next.getIntExtra("workId", 0));
        assertEquals(work.wordCode, next.getStringExtra("wordCode"));
    }

    @Test
    public void watchTheFullDramaBindsAndOpensThePlatform() { // AD7
        // Size before the tap is the index the new binding is expected to take at the end of the
        // list.
        int bound = store.bindings.size();
        tap(R.id.card_go_look);
        Intent next = started(WebPlayActivity.class);
        Store.Binding b = store.bindings.get(bound);
        // One list comparison checks the user, the type (1, for an article) and the article id of
        // the new binding.
        assertEquals(List.of(USER, 1, ARTICLE), List.of(b.userId, b.type, b.id));
        // The play URL must be the first platform entry of the article's work.
        assertEquals(store.workByCode(article().wordCode).platforms.get(0).platformUrl, next.getStringExtra("playUrl"));
    }

    @Test
    public void watchTheFullDramaThatFailsDoesNotCrash() { // AD7 error path
        // Ending the session makes the binding request fail; rxErrors returns what reached the
        // global RxJava error handler, and none may.
        endSession();
        assertEquals(List.of(), rxErrors(() -> tap(R.id.card_go_look)));
    }

    @Test
    public void collectAndUncollectFromTheShareSheet() { // AD8
        // Locks the store as the server does and removes the reader's collect, so round one
        // collects and round two uncollects.
        synchronized (store) {
            article().collects.remove(USER);
        }
        for (boolean now : new boolean[]{true, false}) {
            tap(R.id.iv_share);
            // The download row stays hidden in the share sheet of an article.
            assertEquals(View.GONE, dialog().findViewById(R.id.ll_download).getVisibility());
            assertEquals(now ? "收藏" : "已收藏", text(dialog().findViewById(R.id.tv_collect)).trim());
            dialog().findViewById(R.id.ll_collect).performClick();
            // The store is only checked after the toast, which appears once the server has
            // answered.
            waitFor(() -> (now ? "收藏成功" : "取消收藏成功").equals(toast()));
            assertEquals(now, article().collects.contains(USER));
        }
    }

    @Test
    public void shareToWeChatIsNeverReported() { // AD9
        tap(R.id.ll_timeline_share);
        assertEquals("您还没有安装微信", toast());
        tap(R.id.iv_share);
        dialog().findViewById(R.id.ll_wechat).performClick();
        assertEquals("您还没有安装微信", toast());
        // Forward count before the share answer; it must still be the same after the main looper
        // has been drained.
        int forward = article().forward;
        wechatAnswersShare(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(forward, article().forward);
    }

    @Test
    public void reportFromTheShareSheet() { // AD10
        tap(R.id.iv_share);
        dialog().findViewById(R.id.ll_report).performClick();
        Intent next = started(ReportActivity.class);
        // The report screen gets the article id under workId and report type 1.
        assertEquals(List.of(ARTICLE, 1), List.of(next.getIntExtra("workId", 0), next.getIntExtra("reportType", -1)));
    }
}
