package com.taltero.app;

import static com.taltero.app.ContentPageHelper.await;
import static com.taltero.app.ContentPageHelper.cell;
import static com.taltero.app.ContentPageHelper.loadMore;
import static com.taltero.app.ContentPageHelper.oneClick;
import static com.taltero.app.ContentPageHelper.row;
import static com.taltero.app.ContentPageHelper.userPause;
import static com.taltero.app.TestSupport.dialog;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taltero.app.ui.activity.ArticleDetailActivity;
import com.taltero.app.ui.activity.HorizontalDetailActivity;
import com.taltero.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 7, CommentDialog CD1-CD5 with InputTextMsgDialog, opened from the video detail (type 0) and
 * the article detail (type 1). User 22 comments; video 1 is browsed, video 2's comment 26 gets the
 * replies, video 24 and article 12 get the comments that are posted and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    private static final int USER = 22;
    private Store store;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private Dialog sheet;
    private RecyclerView list;

    @Before
    public void setUp() {
        store = TestSupport.server().store;
        login(USER);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the detail screen with extra id and taps its comment badge. */
    private void openSheet(Class<? extends Activity> screen, int id, int titleView) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        controller = Robolectric.buildActivity(screen, intent).setup();
        activity = controller.get();
        waitFor(() -> text(activity.findViewById(titleView)).length() > 0);
        oneClick(activity.findViewById(R.id.fl_comment));
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.rv_comment) != null && dialog().isShowing());
        sheet = dialog();
        list = sheet.findViewById(R.id.rv_comment);
    }

    private String title() {
        return text(sheet.findViewById(R.id.tv_dialog_title)).trim();
    }

    private String content(int position) {
        return cell(list, position, R.id.tv_content);
    }

    /** Taps a reply or input button and sends text through the InputTextMsgDialog it opens. */
    private Dialog send(View button, String message) {
        userPause();
        button.performClick();
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText(message);
        input.findViewById(R.id.tv_send).performClick();
        return input;
    }

    private Store.Comment mine(int type, int topicId, String content) {
        synchronized (store) {
            for (Store.Comment c : store.comments.values()) {
                if (c.type == type && c.topicId == topicId && c.fromUid == USER && c.content.equals(content)) {
                    return c;
                }
            }
            return null;
        }
    }

    private Store.Reply myReply(Store.Comment c, String content) {
        synchronized (store) {
            for (Store.Reply r : c.replies) {
                if (r.fromUid == USER && r.content.equals(content)) {
                    return r;
                }
            }
            return null;
        }
    }

    @Test
    public void browseRefreshAndLoadMore() { // CD1
        openSheet(HorizontalDetailActivity.class, 1, R.id.tv_nick_name);
        int total = store.commentsOn(0, 1).size();
        assertEquals("评论（" + store.commentCount(0, 1) + "）", title());
        assertEquals(Math.min(15, total), list.getAdapter().getItemCount());
        assertEquals(store.commentsOn(0, 1).get(0).content, content(0));
        assertEquals(View.GONE, sheet.findViewById(R.id.fl_none).getVisibility());

        SmartRefreshLayout refresh = sheet.findViewById(R.id.refreshLayout);
        loadMore(refresh);
        await(() -> list.getAdapter().getItemCount() == total);
        userPause();
        refresh.autoRefresh();
        await(() -> list.getAdapter().getItemCount() == Math.min(15, total));
    }

    @Test
    public void articleSheetReopensAtTheFirstPage() { // CD1 + CD5 on an article: load more, close, open again
        openSheet(ArticleDetailActivity.class, 1, R.id.tv_title);
        int total = store.commentsOn(1, 1).size();
        loadMore(sheet.findViewById(R.id.refreshLayout));
        await(() -> list.getAdapter().getItemCount() == total);
        sheet.findViewById(R.id.dialog_cancel).performClick();
        oneClick(activity.findViewById(R.id.fl_comment));
        await(() -> sheet.isShowing() && list.getAdapter().getItemCount() == Math.min(15, total));
        assertEquals(store.commentsOn(1, 1).get(0).content, content(0));
    }

    @Test
    public void postACommentAndTheCountsFollow() { // CD2
        openSheet(HorizontalDetailActivity.class, 24, R.id.tv_nick_name);
        Dialog input = send(sheet.findViewById(R.id.cv_input), "  ");
        assertEquals("请输入内容", toast());
        ((EditText) input.findViewById(R.id.et_input_message)).setText("第一次看就入坑了");
        input.findViewById(R.id.tv_send).performClick();
        await(() -> mine(0, 24, "第一次看就入坑了") != null);
        String count = String.valueOf(store.commentCount(0, 24));
        await(() -> title().equals("评论（" + count + "）"));
        assertEquals(count, text(activity.findViewById(R.id.tv_comment_num)).trim());
        await(() -> "第一次看就入坑了".equals(content(0)));
    }

    @Test
    public void replyToACommentAndToAReply() { // CD3
        openSheet(HorizontalDetailActivity.class, 2, R.id.tv_nick_name);
        Store.Comment comment = store.commentsOn(0, 2).get(0);
        String text = "同感 " + System.nanoTime();
        send(row(list, 0).findViewById(R.id.tv_reply), text);
        await(() -> myReply(comment, text) != null);
        Store.Reply reply = myReply(comment, text);
        assertEquals(comment.fromUid, reply.toUid);
        assertEquals(comment.id, reply.replyId);
        await(() -> title().equals("评论（" + store.commentCount(0, 2) + "）"));

        await(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.ll_unroll).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.ll_unroll).performClick();
        RecyclerView replies = row(list, 0).findViewById(R.id.rv_reply);
        int last = replies.getAdapter().getItemCount() - 1;
        assertEquals(text, text(row(replies, last).findViewById(R.id.tv_content)).trim());
        String answer = "回复楼上 " + System.nanoTime();
        send(row(replies, last).findViewById(R.id.tv_reply), answer);
        await(() -> myReply(comment, answer) != null);
        assertEquals(reply.id, myReply(comment, answer).replyId);
        assertEquals(USER, myReply(comment, answer).toUid);
    }

    @Test
    public void deleteMyReplyAndMyComment() { // CD4, through the article's presenter
        openSheet(ArticleDetailActivity.class, 12, R.id.tv_title);
        String text = "待删评论 " + System.nanoTime();
        send(sheet.findViewById(R.id.cv_input), text);
        await(() -> mine(1, 12, text) != null && text.equals(content(0)));
        Store.Comment comment = mine(1, 12, text);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_delete).getVisibility());

        send(row(list, 0).findViewById(R.id.tv_reply), "补一句");
        await(() -> myReply(comment, "补一句") != null
                && row(list, 0) != null && row(list, 0).findViewById(R.id.ll_unroll).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.ll_unroll).performClick();
        RecyclerView replies = row(list, 0).findViewById(R.id.rv_reply);
        userPause();
        row(replies, 0).findViewById(R.id.tv_delete).performClick();
        await(() -> myReply(comment, "补一句") == null);
        await(() -> title().equals("评论（" + store.commentCount(1, 12) + "）"));

        userPause();
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        await(() -> mine(1, 12, text) == null);
        String count = String.valueOf(store.commentCount(1, 12));
        await(() -> title().equals("评论（" + count + "）") && !text.equals(content(0)));
        assertEquals(count, text(activity.findViewById(R.id.tv_comment_num)).trim());
    }

    @Test
    public void replyToACommentDeletedMeanwhileShowsTheServerMessage() { // CD3 error path
        openSheet(HorizontalDetailActivity.class, 24, R.id.tv_nick_name);
        String text = "马上就删 " + System.nanoTime();
        send(sheet.findViewById(R.id.cv_input), text);
        await(() -> mine(0, 24, text) != null && text.equals(content(0)));
        synchronized (store) {
            store.comments.remove(mine(0, 24, text).id); // deleted on another device
        }
        send(row(list, 0).findViewById(R.id.tv_reply), "还在吗");
        await(() -> "评论不存在或已删除".equals(toast()));
    }

    @Test
    public void expandRepliesAndClose() { // CD5
        openSheet(HorizontalDetailActivity.class, 1, R.id.tv_nick_name);
        Store.Comment first = store.commentsOn(0, 1).get(0);
        View row = row(list, 0);
        assertEquals("展开" + first.replies.size() + "条回复", text(row.findViewById(R.id.tv_unroll)).trim());
        assertEquals(View.GONE, row.findViewById(R.id.rv_reply).getVisibility());
        row.findViewById(R.id.ll_unroll).performClick();
        row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rv_reply).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_unroll).getVisibility());
        RecyclerView replies = row.findViewById(R.id.rv_reply);
        assertEquals(first.replies.size(), replies.getAdapter().getItemCount());
        assertEquals(store.users.get(first.replies.get(0).fromUid).nickName,
                text(row(replies, 0).findViewById(R.id.tv_nick_name)).trim());
        sheet.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(sheet.isShowing());
    }
}
