/*
 * Tests the search screen while logged out, with a new SearchActivity for each test. search types
 * text and fires the IME search action, and choose switches between works and creators through the
 * list popup. list waits until a RecyclerView is visible with its first row bound. Expected counts
 * come from the stub Store, where worksMatching repeats the match rule over video description,
 * linked work name and uploader nickname. Cards and rows are clicked, and the Intents they start
 * are checked.
 */
package com.taltero.app;

import static com.taltero.app.SceneTest.idleFor;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltero.app.ui.activity.DoyenActivity;
import com.taltero.app.ui.activity.HorizontalDetailActivity;
import com.taltero.app.ui.activity.ListPlayerActivity;
import com.taltero.app.ui.activity.SearchActivity;
import com.taltero.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Issue 6, SearchActivity SR1-SR6 (HomeTest checks that the home search box opens it). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private SearchActivity activity;

    @Before
    public void setUp() {
        // The result is discarded; the call is made only for its effect before the activity is
        // built.
        server();
        // Searches run without a session.
        TestSupport.logout();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void search(String text) {
        EditText et = activity.findViewById(R.id.et_search);
        et.setText(text);
        // Triggers the editor action listener as the keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** SR1: 作品 / 达人 from the popup; the hint follows. */
    private void choose(int position) {
        activity.findViewById(R.id.fl_select).performClick();
        // Clicks an item in the latest popup: position 0 selects works and 1 selects creators, as
        // chooseWhatToSearch checks.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
    }

    private RecyclerView list(int id) {
        RecyclerView rv = activity.findViewById(id);
        // The list must be visible and non-empty, with its first holder laid out, so an empty
        // result never passes this wait.
        waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() > 0
                && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    /**
     * A video counts once if q is in its description, in its work's name when wordCode resolves to
     * a work, or in its uploader's nickname. For example, a video whose description lacks q but
     * whose uploader's nickname has it still counts.
     */
    private static int worksMatching(String q) {
        Store s = server().store;
        synchronized (s) {
            int n = 0;
            for (Store.Video v : s.videos.values()) {
                Store.Work w = s.workByCode(v.wordCode);
                if (v.descrip.contains(q) || (w != null && w.workName.contains(q)) || s.users.get(v.userId).nickName.contains(q)) {
                    n++;
                }
            }
            return n;
        }
    }

    @Test
    public void chooseWhatToSearch() {
        EditText et = activity.findViewById(R.id.et_search);
        choose(1);
        assertEquals("达人", ((TextView) activity.findViewById(R.id.tv_select)).getText().toString());
        assertEquals("输入达人名称", et.getHint().toString());
        choose(0);
        assertEquals("作品", ((TextView) activity.findViewById(R.id.tv_select)).getText().toString());
        assertEquals("输入作品名称", et.getHint().toString());
    }

    /** SR3: works as 2-column cards, each opening its player; no match shows "暂无此作品"; empty text is refused. */
    @Test
    public void searchWorksAndOpenCards() {
        // Empty text is refused with a toast.
        search("");
        assertEquals("请输入要搜索的内容", toast());

        search("山河");
        RecyclerView rv = list(R.id.rv_works);
        // The number of cards must equal the videos that worksMatching finds.
        assertEquals(worksMatching("山河"), rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent first = nextStarted();
        Store.Video v = server().store.videos.get(first.getIntExtra("id", 0));
        assertTrue(v.descrip.contains("山河"));
        // videoType 0 opens the horizontal detail screen, and any other type opens the list
        // player.
        assertEquals(v.videoType == 0 ? HorizontalDetailActivity.class.getName() : ListPlayerActivity.class.getName(),
                first.getComponent().getClassName());

        search("不存在的作品zz");
        // A query that matches nothing shows the placeholder and hides the list.
        waitFor(() -> activity.findViewById(R.id.fl_none).getVisibility() == View.VISIBLE);
        assertEquals("暂无此作品", ((TextView) activity.findViewById(R.id.tv_none)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_works).getVisibility());
    }

    @Test
    public void newSearchScrolledBeforeItsAnswerShowsNoStaleRows() { // SR3
        search("《");
        RecyclerView rv = list(R.id.rv_works);
        search("《"); // the list clears for the new search
        rv.scrollBy(0, 2000); // the user scrolls before the answer
        // After scrolling, each child view must belong to a current adapter item, so no rows from
        // the old list remain.
        assertEquals(rv.getAdapter().getItemCount(), rv.getChildCount());
    }

    /** SR5: load more adds the next page; a new search starts again from page 1. */
    @Test
    public void loadMoreThenNewSearchStartsAtPageOne() {
        search("《");
        RecyclerView rv = list(R.id.rv_works);
        // The first page holds 15 cards; load-more appends the next page, giving 30.
        assertEquals(15, rv.getAdapter().getItemCount());
        ViewGroup refresh = activity.findViewById(R.id.refresh_layout);
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) refresh.getChildAt(0)).autoLoadMore();
        idleFor(1500);
        waitFor(() -> rv.getAdapter().getItemCount() == 30);

        search("山河");
        // The wait ends on either the expected count or the placeholder, and the asserts below
        // then require the list case.
        waitFor(() -> rv.getAdapter().getItemCount() == worksMatching("山河")
                || activity.findViewById(R.id.fl_none).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(worksMatching("山河"), rv.getAdapter().getItemCount());
    }

    /** SR4 and SR2: creators by IME search, a row opens Doyen; then suggestions while typing, a tapped one is a new search. */
    @Test
    public void searchCreators() throws InterruptedException {
        choose(1);
        search("剧");
        RecyclerView doyen = list(R.id.rv_doyen);
        // certified creators named with 剧; other tests may certify users of their own
        long creators = server().store.users.values().stream()
                .filter(u -> u.isAuth == 1 && u.nickName.contains("剧")).count();
        waitFor(() -> doyen.getAdapter().getItemCount() == creators && doyen.findViewHolderForAdapterPosition(0) != null);
        assertTrue(text(doyen).contains("周末补剧党"));
        doyen.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = nextStarted();
        assertEquals(DoyenActivity.class.getName(), page.getComponent().getClassName());
        // Row 0 is the creator with that nickname, and its row opens DoyenActivity with that
        // user's id.
        assertEquals(server().store.userByNickName("剧影观察员").id, page.getIntExtra("userId", 0));

        Thread.sleep(250); // the app asks for suggestions only after a 200 ms pause in typing
        ((EditText) activity.findViewById(R.id.et_search)).setText("光影");
        // Typing shows the suggestion list and hides the creator results.
        RecyclerView hot = list(R.id.rv_search_hot);
        assertTrue(text(hot).contains("光影笔记"));
        assertEquals(View.GONE, doyen.getVisibility());
        // Tapping a suggestion runs a new creator search for that exact name, which gives one row
        // whose text starts with the name followed by a newline.
        hot.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> doyen.getVisibility() == View.VISIBLE && doyen.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, doyen.getAdapter().getItemCount());
        assertTrue(text(doyen).startsWith("光影笔记\n"));

        // A creator search with no match shows the creator placeholder text.
        search("龘");
        waitFor(() -> activity.findViewById(R.id.fl_none).getVisibility() == View.VISIBLE);
        assertEquals("暂无此达人", ((TextView) activity.findViewById(R.id.tv_none)).getText().toString());
    }

    /** SR6: cancel goes back. */
    @Test
    public void cancelGoesBack() {
        activity.findViewById(R.id.tv_cancel).performClick();
        // Cancel finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
