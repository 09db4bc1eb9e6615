/*
 * Exercises the review form as the work page opens it, and the work page's reload when it comes
 * back, through the stub server's store. Helpers read a form's star ratings, card colours and
 * texts, and fromWorkPage taps the page's card and builds the form from the Intent the page
 * started, so the form gets exactly the page's extras. The tests check a prefilled review and
 * switching the choice, publish a new review and watch the page reload on resume, then walk the
 * form's refusals in order before a server refusal.
 */
package com.taltero.app;

import static com.taltero.app.TestSupport.login;
import static com.taltero.app.FilmScreens.started;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.cardview.widget.CardView;

import com.google.android.material.tabs.TabLayout;
import com.taltero.app.ui.activity.EvaluateActivity;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 8: EvaluateActivity EV1-EV3, opened from the work page's 发布点评 / 查看点评 (FD4), and the work page
 * reloading on return (FD1). Seed user 17's review of W1001 is read only; seed user 19 reviews W1025 (no
 * reviews in the seed), changed only here.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

    /**
     * Reads through FilmScreens.text under the decor view, so any text view in the window can be
     * read.
     */
    private static String text(android.app.Activity a, int id) {
        return FilmScreens.text(a.getWindow().getDecorView(), id);
    }

    private static float rating(android.app.Activity a, int id) {
        return ((RatingBar) a.findViewById(id)).getRating();
    }

    /**
     * Whether a recommend card is chosen is read off the default colour of its background colour
     * list.
     */
    private static int color(android.app.Activity a, int id) {
        return ((CardView) a.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    /** The review form as the work page opens it: its card_evaluate, then the Intent it started. */
    private static EvaluateActivity fromWorkPage(FilmDetailActivity page) {
        page.findViewById(R.id.card_evaluate).performClick();
        // started asserts the next Intent targets EvaluateActivity; building the form from it
        // passes the page's extras unchanged.
        return Robolectric.buildActivity(EvaluateActivity.class, started(EvaluateActivity.class)).setup().get();
    }

    /**
     * Sets all three ratings and the text; choice 1 taps the yes card, 0 the no card, a negative
     * value taps neither.
     */
    private static void fill(EvaluateActivity form, float make, float leading, float plot, int choice, String text) {
        ((RatingBar) form.findViewById(R.id.rating_make)).setRating(make);
        ((RatingBar) form.findViewById(R.id.rating_leading)).setRating(leading);
        ((RatingBar) form.findViewById(R.id.rating_plot)).setRating(plot);
        // A negative choice skips the tap, which is how the first validation case leaves no choice
        // made.
        if (choice >= 0) {
            form.findViewById(choice == 1 ? R.id.card_recommend_yes : R.id.card_recommend_no).performClick();
        }
        ((EditText) form.findViewById(R.id.et_comment_content)).setText(text);
    }

    @Test
    public void myReviewIsPrefilledAndTheChoiceSwitches() {
        login(17);
        Store.Work w = server().store.workByCode("W1001");
        Store.Comment mine = server().store.reviewBy(17, w.id);
        FilmDetailActivity page = FilmScreens.film(w);
        waitFor(() -> "查看点评".equals(text(page, R.id.tv_comment)));
        EvaluateActivity form = fromWorkPage(page);
        // The form fills itself after its own request, hence the wait; stars show half the stored
        // score, so a stored 8 reads as 4.
        waitFor(() -> rating(form, R.id.rating_make) == mine.makeScore / 2);
        assertEquals(mine.leadingScore / 2, rating(form, R.id.rating_leading), 0f);
        assertEquals(mine.plotScore / 2, rating(form, R.id.rating_plot), 0f);
        assertEquals(mine.content, text(form, R.id.et_comment_content));
        int chosen = form.getResources().getColor(R.color.color_f3);
        int other = form.getResources().getColor(R.color.color_ef9);
        // yes names the card matching the stored choice and no the other one, whichever the stored
        // choice is.
        int yes = mine.isRecommend == 1 ? R.id.card_recommend_yes : R.id.card_recommend_no;
        int no = mine.isRecommend == 1 ? R.id.card_recommend_no : R.id.card_recommend_yes;
        assertEquals(chosen, color(form, yes));
        assertEquals(other, color(form, no));

        // Tapping the other card must swap both colours, so just one card looks chosen.
        form.findViewById(no).performClick();
        assertEquals(chosen, color(form, no));
        assertEquals(other, color(form, yes));
        form.findViewById(R.id.iv_close).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void publishFromTheWorkPageWhichShowsItOnReturn() {
        login(19);
        Store store = server().store;
        Store.Work w = store.workByCode("W1025");
        ActivityController<FilmDetailActivity> controller = Robolectric.buildActivity(FilmDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilmDetailActivity.class)
                        .putExtra("workId", w.id).putExtra("wordCode", w.wordCode)).setup();
        FilmDetailActivity page = controller.get();
        TabLayout tabs = page.findViewById(R.id.tab_film);
        // W1025 has no reviews in the seed, so the page begins with 发布点评 and "点评 0".
        waitFor(() -> "发布点评".equals(text(page, R.id.tv_comment)) && "点评 0".equals(tabs.getTabAt(0).getText().toString()));

        EvaluateActivity form = fromWorkPage(page);
        // Stars are doubled for the server: 4, 3.5 and 5 stars are stored as 8, 7 and 10, as
        // checked below.
        fill(form, 4f, 3.5f, 5f, 1, "配乐很好，节奏稍慢。");
        form.findViewById(R.id.card_send).performClick();
        waitFor(() -> "评论成功".equals(toast()));
        assertTrue(form.isFinishing());
        Store.Comment review = store.reviewBy(19, w.id);
        assertEquals(8f, review.makeScore, 0f);
        assertEquals(7f, review.leadingScore, 0f);
        assertEquals(10f, review.plotScore, 0f);
        assertEquals(1, review.isRecommend);
        assertEquals("配乐很好，节奏稍慢。", review.content);

        // Pausing and resuming is what makes the page reload; without it the label and the tab
        // count stay as they were.
        controller.pause().resume();
        waitFor(() -> "查看点评".equals(text(page, R.id.tv_comment)) && "点评 1".equals(tabs.getTabAt(0).getText().toString()));
        assertEquals("制作 8.0", text(page, R.id.tv_make));
        // One review that recommends gives 100%推荐, and its make score 8 is shown as "制作 8.0".
        assertEquals("100%推荐", text(page, R.id.tv_recommend));
    }

    @Test
    public void incompleteFormIsRefusedAndServerRefusalShows() {
        login(19);
        // No choice is made first, as a choice once made stays. An unknown work is then refused by the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class)
                .putExtra("isComment", false).putExtra("workId", 0).putExtra("wordCode", "W9999");
        EvaluateActivity form = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        // No choice yet first: once 推荐 / 不推荐 is tapped it stays chosen.
        float[][] cases = {{4, 4, 4, -1}, {0, 4, 4, 1}, {4, 0, 4, 1}, {4, 4, 0, 1}, {4, 4, 4, 1}};
        // Each message pairs with the case of the same index: no choice, then each rating zero in
        // turn, then empty text; each case leaves earlier fields valid, so just one thing is
        // missing.
        String[] refusals = {"请选择推荐或不推荐", "请对制作打分", "请对主创打分", "请对剧情打分", "请填写评论内容"};
        for (int i = 0; i < cases.length; i++) {
            fill(form, cases[i][0], cases[i][1], cases[i][2], (int) cases[i][3], i == 4 ? "" : "好");
            form.findViewById(R.id.card_send).performClick();
            // No wait here, so each refusal has to come from the form itself before any request.
            assertEquals(refusals[i], toast());
        }
        // A full form choosing 不推荐 passes the form's checks, so the request goes out and the
        // server refuses work code W9999.
        fill(form, 4, 4, 4, 0, "好");
        form.findViewById(R.id.card_send).performClick();
        waitFor(() -> "作品不存在".equals(toast()));
    }
}
