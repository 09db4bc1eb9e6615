/*
 * Tests the comment sheet and its text input dialog from the video and article detail screens.
 * openSheet opens a detail screen, waits for its title, taps the comment badge and keeps the sheet
 * and its list in fields for the helpers. The tests send comments and replies through the input
 * dialog and then poll until the store shows the change and the sheet's title, rows and badge
 * match it. mine and myReply read the store under its lock and find this user's items by exact
 * text, which is made unique with the clock where a test could otherwise match an earlier run.
 */
package com.taltero.app;

import static com.taltero.app.ContentPageHelper.*;
import static com.taltero.app.TestSupport.*;
import static org.junit.Assert.*;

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

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Issue 7, CommentDialog CD1-CD5 with InputTextMsgDialog, from the video (type 0) and article (type 1)
 * details. User 22 browses video 1 and article 1, replies under video 2's comment, and posts and
 * deletes on video 24 and article 12.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    private static final int USER = 22;
    private Store store;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /**
     * Set by openSheet together with list; both stay null in a test that never opens the sheet.
     */
    private Dialog sheet;
    private RecyclerView list;

    @Before
    public void setUp() {
        store = TestSupport.server().store;
        login(USER);
    }

    @After
    public void tearDown() {
        // Null when a test failed before opening a screen, so there is nothing to destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the detail screen with extra id and taps its comment badge. */
    private void openSheet(Class<? extends Activity> screen, int id, int titleView) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        controller = Robolectric.buildActivity(screen, intent).setup();
        activity = controller.get();
        // The title view differs per screen, so the caller says which view proves the detail has
        // loaded.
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

    /** A view in a row of the list, or null while the row is not there. */
    private static View at(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? null : row.findViewById(id);
    }

    /** Taps a reply or input button and sends text through the InputTextMsgDialog it opens. */
    private Dialog send(View button, String message) {
        userPause();
        button.performClick();
        // The input dialog opened by the tap is now the current dialog.
        Dialog input = dialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText(message);
        input.findViewById(R.id.tv_send).performClick();
        return input;
    }

    private Store.Comment mine(int type, int topicId, String content) {
        synchronized (store) {
            // First comment on the topic by this user with exactly this text, or null when there
            // is none.
            return store.commentsOn(type, topicId).stream()
                    .filter(c -> c.fromUid == USER && c.content.equals(content)).findFirst().orElse(null);
        }
    }

    private Store.Reply myReply(Store.Comment c, String content) {
        synchronized (store) {
            return c.replies.stream().filter(r -> r.fromUid == USER && r.content.equals(content)).findFirst().orElse(null);
        }
    }

    @Test
    public void browseRefreshAndLoadMore() { // CD1
        openSheet(HorizontalDetailActivity.class, 1, R.id.tv_nick_name);
        int total = store.commentsOn(0, 1).size();
        assertEquals("评论（" + store.commentCount(0, 1) + "）", title());
        // The sheet shows up to 15 comments at first; the seeded first comment must be the first
        // row.
        assertEquals(Math.min(15, total), list.getAdapter().getItemCount());
        assertEquals(store.commentsOn(0, 1).get(0).content, content(0));
        assertEquals(View.GONE, sheet.findViewById(R.id.fl_none).getVisibility());
        SmartRefreshLayout refresh = sheet.findViewById(R.id.refreshLayout);
        // Loading more must bring the list to every comment, and a refresh back to the first page.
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
        // Closing and reopening the sheet must drop the extra page and start again from the first
        // 15.
        sheet.findViewById(R.id.dialog_cancel).performClick();
        oneClick(activity.findViewById(R.id.fl_comment));
        await(() -> sheet.isShowing() && list.getAdapter().getItemCount() == Math.min(15, total));
        assertEquals(store.commentsOn(1, 1).get(0).content, content(0));
    }

    @Test
    public void postACommentAndTheCountsFollow() { // CD2
        openSheet(HorizontalDetailActivity.class, 24, R.id.tv_nick_name);
        // Two spaces count as empty and are refused; the same input dialog is then reused for the
        // real text.
        Dialog input = send(sheet.findViewById(R.id.cv_input), "  ");
        assertEquals("请输入内容", toast());
        ((EditText) input.findViewById(R.id.et_input_message)).setText("第一次看就入坑了");
        input.findViewById(R.id.tv_send).performClick();
        await(() -> mine(0, 24, "第一次看就入坑了") != null);
        // Read after the comment is in the store, so the expected count already includes it.
        String count = String.valueOf(store.commentCount(0, 24));
        await(() -> title().equals("评论（" + count + "）") && "第一次看就入坑了".equals(content(0)));
        // The detail screen's own comment badge must show the same count as the sheet.
        assertEquals(count, text(activity.findViewById(R.id.tv_comment_num)).trim());
    }

    @Test
    public void replyToACommentAndToAReply() { // CD3
        openSheet(HorizontalDetailActivity.class, 2, R.id.tv_nick_name);
        Store.Comment comment = store.commentsOn(0, 2).get(0);
        String text = "同感 " + System.nanoTime();
        send(at(list, 0, R.id.tv_reply), text);
        await(() -> myReply(comment, text) != null && title().equals("评论（" + store.commentCount(0, 2) + "）"));
        Store.Reply reply = myReply(comment, text);
        // A reply to a comment targets the comment's author and id.
        assertEquals(List.of(comment.fromUid, comment.id), List.of(reply.toUid, reply.replyId));

        await(() -> at(list, 0, R.id.ll_unroll) != null && at(list, 0, R.id.ll_unroll).getVisibility() == View.VISIBLE);
        at(list, 0, R.id.ll_unroll).performClick();
        RecyclerView replies = (RecyclerView) at(list, 0, R.id.rv_reply);
        // The new reply is expected as the last row of the expanded replies.
        int last = replies.getAdapter().getItemCount() - 1;
        assertEquals(text, cell(replies, last, R.id.tv_content));
        String answer = "回复楼上 " + System.nanoTime();
        send(at(replies, last, R.id.tv_reply), answer);
        await(() -> myReply(comment, answer) != null);
        // Replying to one's own reply sets replyId to that reply and toUid to this user.
        assertEquals(List.of(reply.id, USER), List.of(myReply(comment, answer).replyId, myReply(comment, answer).toUid));
    }

    @Test
    public void deleteMyReplyAndMyComment() { // CD4, through the article's presenter
        openSheet(ArticleDetailActivity.class, 12, R.id.tv_title);
        String text = "待删评论 " + System.nanoTime();
        send(sheet.findViewById(R.id.cv_input), text);
        await(() -> mine(1, 12, text) != null && text.equals(content(0)));
        Store.Comment comment = mine(1, 12, text);
        // The delete button shows on the user's own new comment at the top, and is hidden on the
        // next row.
        assertEquals(View.VISIBLE, at(list, 0, R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, at(list, 1, R.id.tv_delete).getVisibility());

        send(at(list, 0, R.id.tv_reply), "补一句");
        await(() -> myReply(comment, "补一句") != null
                && at(list, 0, R.id.ll_unroll) != null && at(list, 0, R.id.ll_unroll).getVisibility() == View.VISIBLE);
        at(list, 0, R.id.ll_unroll).performClick();
        userPause();
        // Deletes the first reply in the expanded list, which is this user's.
        at((RecyclerView) at(list, 0, R.id.rv_reply), 0, R.id.tv_delete).performClick();
        await(() -> myReply(comment, "补一句") == null && title().equals("评论（" + store.commentCount(1, 12) + "）"));

        userPause();
        at(list, 0, R.id.tv_delete).performClick();
        await(() -> mine(1, 12, text) == null);
        String count = String.valueOf(store.commentCount(1, 12));
        // The top row must no longer be the deleted text once the title shows the new count.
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
            // Removed straight from the store under its lock, so the app still shows the row when
            // the reply is sent.
            store.comments.remove(mine(0, 24, text).id); // deleted on another device
        }
        send(at(list, 0, R.id.tv_reply), "还在吗");
        await(() -> "评论不存在或已删除".equals(toast()));
    }

    @Test
    public void expandRepliesAndClose() { // CD5
        openSheet(HorizontalDetailActivity.class, 1, R.id.tv_nick_name);
        Store.Comment first = store.commentsOn(0, 1).get(0);
        // The collapsed label holds the reply count, and the reply list stays hidden until it is
        // expanded.
        assertEquals("展开" + first.replies.size() + "条回复", cell(list, 0, R.id.tv_unroll));
        assertEquals(View.GONE, at(list, 0, R.id.rv_reply).getVisibility());
        at(list, 0, R.id.ll_unroll).performClick();
        assertEquals(View.GONE, at(list, 0, R.id.ll_unroll).getVisibility());
        RecyclerView replies = (RecyclerView) at(list, 0, R.id.rv_reply);
        assertEquals(View.VISIBLE, replies.getVisibility());
        assertEquals(first.replies.size(), replies.getAdapter().getItemCount());
        // The first reply row shows the nickname of that reply's author.
        assertEquals(store.users.get(first.replies.get(0).fromUid).nickName, cell(replies, 0, R.id.tv_nick_name));
        sheet.findViewById(R.id.dialog_cancel).performClick();
        // The cancel button must close the sheet at once.
        assertFalse(sheet.isShowing());
    }
}
