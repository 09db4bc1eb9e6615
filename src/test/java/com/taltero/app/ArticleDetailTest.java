package com.taltero.app;

import static com.taltero.app.ContentPageHelper.oneClick;
import static com.taltero.app.ContentPageHelper.wechatAnswersShare;
import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.login;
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
import android.webkit.WebView;
import android.widget.EditText;

import com.taltero.app.ui.activity.ArticleDetailActivity;
import com.taltero.app.ui.activity.DoyenActivity;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.app.ui.activity.ReportActivity;
import com.taltero.app.ui.activity.WebPlayActivity;
import com.taltero.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Issue 7, ArticleDetailActivity AD1-AD10. Article 25 (by user 7, a reprint from 影视周刊 about work
 * W1012) is read by user 20; both are changed only here.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    private static final int ARTICLE = 25;
    private static final int USER = 20;
    private static final int AUTHOR = 7;
    private Store store;
    private ActivityController<ArticleDetailActivity> controller;
    private ArticleDetailActivity activity;

    @Before
    public void setUp() {
        store = TestSupport.server().store;
        login(USER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", ARTICLE);
        controller = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> text(activity.findViewById(R.id.tv_title)).length() > 0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String shown(int id) {
        return text(activity.findViewById(id)).trim();
    }

    private Store.Article article() {
        return store.articles.get(ARTICLE);
    }

    private Intent started() {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = nextStarted();
        }
        return next;
    }

    @Test
    public void articleShowsWithItsHtmlBody() { // AD1
        Store.Article a = article();
        assertEquals(a.newsTitle, shown(R.id.tv_title));
        assertEquals(store.users.get(AUTHOR).nickName, shown(R.id.tv_user_name));
        assertEquals("聚剧号：" + (100000 + AUTHOR), shown(R.id.tv_video_number));
        assertEquals(store.isFollowing(USER, AUTHOR) ? "已关注" : "+ 关注", shown(R.id.tv_follow));
        assertEquals("发布时间：" + a.createTime, shown(R.id.tv_create_time));
        assertEquals("来源：转载自" + a.source, shown(R.id.tv_source));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_source_type_1).getVisibility());
        assertEquals(String.valueOf(store.articleGood(a)), shown(R.id.tv_praise_num));
        assertEquals(String.valueOf(store.commentCount(1, ARTICLE)), shown(R.id.tv_comment_num));
        WebView web = activity.findViewById(R.id.web_article);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(a.newsContent));
        assertEquals(store.workByCode(a.wordCode).workName, shown(R.id.tv_work_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_go_look).getVisibility());
    }

    @Test
    public void likeAndUnlike() { // AD2
        boolean was = article().likes.contains(USER);
        activity.findViewById(R.id.ll_praise).performClick();
        waitFor(() -> article().likes.contains(USER) != was
                && shown(R.id.tv_praise_num).equals(String.valueOf(store.articleGood(article()))));
        activity.findViewById(R.id.ll_praise).performClick();
        waitFor(() -> article().likes.contains(USER) == was
                && shown(R.id.tv_praise_num).equals(String.valueOf(store.articleGood(article()))));
    }

    @Test
    public void followAndUnfollowTheAuthor() { // AD3
        boolean was = store.isFollowing(USER, AUTHOR);
        activity.findViewById(R.id.card_follow).performClick();
        waitFor(() -> store.isFollowing(USER, AUTHOR) != was && shown(R.id.tv_follow).equals(was ? "+ 关注" : "已关注"));
        activity.findViewById(R.id.card_follow).performClick();
        waitFor(() -> store.isFollowing(USER, AUTHOR) == was && shown(R.id.tv_follow).equals(was ? "已关注" : "+ 关注"));
    }

    @Test
    public void authorHeadOpensTheAuthorsPage() { // AD4
        activity.findViewById(R.id.iv_user_head).performClick();
        Intent next = nextStarted();
        assertEquals(DoyenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AUTHOR, next.getIntExtra("userId", 0));
    }

    @Test
    public void commentsOpenAsArticleComments() { // AD5
        oneClick(activity.findViewById(R.id.card_write_comment));
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.rv_comment) != null);
        Dialog sheet = dialog();
        assertEquals("评论（" + store.commentCount(1, ARTICLE) + "）", text(sheet.findViewById(R.id.tv_dialog_title)).trim());
        sheet.findViewById(R.id.cv_input).performClick();
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText("转载得好");
        input.findViewById(R.id.tv_send).performClick();
        waitFor(() -> shown(R.id.tv_comment_num).equals(String.valueOf(store.commentCount(1, ARTICLE))));
        Store.Comment newest = store.commentsOn(1, ARTICLE).get(0);
        assertEquals(List.of(USER, "转载得好"), List.of(newest.fromUid, newest.content));
    }

    @Test
    public void workCardOpensTheWork() { // AD6
        Store.Work work = store.workByCode(article().wordCode);
        activity.findViewById(R.id.car_work).performClick();
        Intent next = nextStarted();
        assertEquals(FilmDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(work.id, next.getIntExtra("workId", 0));
        assertEquals(work.wordCode, next.getStringExtra("wordCode"));
    }

    @Test
    public void watchTheFullDramaBindsAndOpensThePlatform() { // AD7
        int bound = store.bindings.size();
        activity.findViewById(R.id.card_go_look).performClick();
        Intent next = started();
        Store.Binding b = store.bindings.get(bound);
        assertEquals(List.of(USER, 1, ARTICLE), List.of(b.userId, b.type, b.id));
        assertEquals(WebPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(store.workByCode(article().wordCode).platforms.get(0).platformUrl, next.getStringExtra("playUrl"));
    }

    @Test
    public void collectAndUncollectFromTheShareSheet() { // AD8
        synchronized (store) {
            article().collects.remove(USER);
        }
        activity.findViewById(R.id.iv_share).performClick();
        assertEquals(View.GONE, dialog().findViewById(R.id.ll_download).getVisibility());
        dialog().findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        assertTrue(article().collects.contains(USER));
        activity.findViewById(R.id.iv_share).performClick();
        assertEquals("已收藏", text(dialog().findViewById(R.id.tv_collect)).trim());
        dialog().findViewById(R.id.ll_collect).performClick();
        waitFor(() -> "取消收藏成功".equals(toast()));
        assertFalse(article().collects.contains(USER));
    }

    @Test
    public void shareToWeChatIsNeverReported() { // AD9
        activity.findViewById(R.id.ll_timeline_share).performClick();
        assertEquals("您还没有安装微信", toast());
        activity.findViewById(R.id.iv_share).performClick();
        dialog().findViewById(R.id.ll_wechat).performClick();
        assertEquals("您还没有安装微信", toast());
        int forward = article().forward;
        wechatAnswersShare(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(forward, article().forward);
    }

    @Test
    public void reportFromTheShareSheet() { // AD10
        activity.findViewById(R.id.iv_share).performClick();
        dialog().findViewById(R.id.ll_report).performClick();
        Intent next = nextStarted();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ARTICLE, next.getIntExtra("workId", 0));
        assertEquals(1, next.getIntExtra("reportType", -1));
    }
}
