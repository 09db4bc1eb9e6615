/*
 * Robolectric tests cover the library tab inside MainActivity and the library search screen, both
 * loading seeded works and genres from the stub server without changing them. Expected lists are
 * built from the store with the same name-and-genre filter, in store iteration order. They are
 * compared with the text columns of the RecyclerViews through FilmScreens helpers. The tab loads
 * 12 works per page and search loads 15, and pages() walks load-more and refresh against those
 * sizes. Tests also check the empty view, opening a work, and that a new search leaves no old
 * rows.
 */
package com.taltero.app;

import static com.taltero.app.FilmScreens.column;
import static com.taltero.app.FilmScreens.loadMore;
import static com.taltero.app.FilmScreens.row;
import static com.taltero.app.TestSupport.logout;
import static com.taltero.app.FilmScreens.openedWork;
import static com.taltero.app.FilmScreens.pages;
import static com.taltero.app.FilmScreens.started;
import static com.taltero.app.TestSupport.nextStarted;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltero.app.ui.activity.LibrarySearchActivity;
import com.taltero.app.ui.activity.MainActivity;
import com.taltero.app.ui.fragment.LibrariesFragment;
import com.taltero.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 8: the 片库 tab (LibrariesFragment LI1-LI5) reached from MainActivity, and LibrarySearchActivity LS1-LS3.
 * Read only: the seed's works and genres.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void startServer() {
        // Called only for its side effect; the returned server is not kept.
        server(); // before NetWork reads the base URL
    }

    /** The library tab as a user opens it: MainActivity, then the 片库 button. */
    private static View libraryTab() {
        // Logging out first keeps a login from an earlier test from carrying over into the tab.
        logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.library_rb).performClick();
        // rv_libraries existing in the activity is the sign that the fragment's view is attached.
        waitFor(() -> main.findViewById(R.id.rv_libraries) != null);
        // The root comes from the LibrariesFragment, so later lookups stay inside that fragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LibrariesFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no library tab");
    }

    /** Names of the seed works that the library query (name part, genre) answers, in the server's order. */
    private static List<String> works(String namePart, String genre) {
        // contains("") is true for every name, so works("", null) lists every work. works("",
        // "悬疑") keeps only works whose genres include that name.
        List<String> out = new ArrayList<>();
        for (Store.Work w : server().store.works.values()) {
            if (w.workName.contains(namePart) && (genre == null || w.genres.contains(genre))) {
                out.add(w.workName);
            }
        }
        return out;
    }

    @Test
    public void genreChipsAndGridFilteredByGenre() {
        View tab = libraryTab();
        RecyclerView types = tab.findViewById(R.id.rv_type);
        RecyclerView grid = tab.findViewById(R.id.rv_libraries);
        Store store = server().store;
        // The chip count is the genres plus one for the all-types chip at index 0; the grid's
        // first page holds 12 works.
        waitFor(() -> types.getAdapter().getItemCount() == store.genres.size() + 1
                && grid.getAdapter().getItemCount() == 12);
        List<String> chips = new ArrayList<>();
        chips.add("全部类型");
        for (Store.Genre g : store.genres.values()) {
            chips.add(g.name);
        }
        assertEquals(chips, column(tab, types, R.id.tv_library_type));
        assertEquals(works("", null).subList(0, 12), column(tab, grid, R.id.tv_name));

        // indexOf gives the chip's adapter position, since both the chips and the expected list
        // follow the store's genre order.
        row(tab, types, chips.indexOf("悬疑")).performClick();
        List<String> mystery = works("", "悬疑");
        waitFor(() -> grid.getAdapter().getItemCount() == mystery.size());
        assertEquals(mystery, column(tab, grid, R.id.tv_name));
        assertEquals(View.GONE, tab.findViewById(R.id.fl_none).getVisibility());
        // loadMore is expected to report false once all of the genre's works are shown.
        assertFalse(loadMore(tab.findViewById(R.id.refresh_layout)));

        row(tab, types, chips.indexOf("动画")).performClick();
        // The genre is first checked to have no seeded works, so the empty view is the right
        // outcome.
        assertTrue(works("", "动画").isEmpty());
        waitFor(() -> tab.findViewById(R.id.fl_none).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());

        // Chip 0 restores the unfiltered first page and hides the empty view.
        row(tab, types, 0).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, tab.findViewById(R.id.fl_none).getVisibility());
        assertEquals(works("", null).subList(0, 12), column(tab, grid, R.id.tv_name));
    }

    @Test
    public void loadMoreAppendsPagesAndRefreshStartsOver() {
        View tab = libraryTab();
        RecyclerView grid = tab.findViewById(R.id.rv_libraries);
        View refresh = tab.findViewById(R.id.refresh_layout);
        // pages() gets the full expected list and the page size and checks appending and starting
        // over against them.
        pages(tab, grid, refresh, R.id.tv_name, works("", null), 12);
    }

    @Test
    public void workOpensItsPageAndSearchOpens() {
        View tab = libraryTab();
        RecyclerView grid = tab.findViewById(R.id.rv_libraries);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        // Drains every intent queued so far, so the next one read is from the click on the work.
        while (nextStarted() != null) {
            // drop what MainActivity started
        }
        row(tab, grid, 1).performClick();
        // Grid row 1 is the second work in store order, the order the first page follows.
        openedWork(new ArrayList<>(server().store.works.values()).get(1));

        tab.findViewById(R.id.fl_search).performClick();
        started(LibrarySearchActivity.class);
    }

    @Test
    public void searchByNamePagesAndOpensAResult() {
        LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        RecyclerView list = search.findViewById(R.id.rv_library_search);
        View refresh = search.findViewById(R.id.refresh_layout);
        List<String> found = works("日", null);
        // The keyword must match more than one page of 15, so paging really runs.
        assertTrue(found.size() > 15);

        ((EditText) search.findViewById(R.id.et_search)).setText("日");
        search.findViewById(R.id.tv_search).performClick();
        // The decor view is passed as the root that row lookups search from.
        pages(root, list, refresh, R.id.tv_name, found, 15);
        assertEquals(View.GONE, search.findViewById(R.id.fl_none).getVisibility());
        row(root, list, 3).performClick();
        // The work is found by the name expected in row 3, since results follow the filtered
        // order, not the store index.
        openedWork(server().store.works.values().stream().filter(w -> w.workName.equals(found.get(3))).findFirst().get());

        search.findViewById(R.id.fl_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void newSearchScrolledBeforeItsAnswerShowsNoStaleRows() {
        LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_library_search);
        ((EditText) search.findViewById(R.id.et_search)).setText("日");
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        search.findViewById(R.id.tv_search).performClick(); // the list clears for the new search
        list.scrollBy(0, 2000); // the user scrolls before the answer
        // Every attached child must match an adapter item, so no row from the earlier answer stays
        // on screen after the scroll.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchShowsNone() {
        LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        // An empty keyword gives a toast instead of a search.
        assertEquals("请输入要搜索的内容", toast());

        ((EditText) search.findViewById(R.id.et_search)).setText("没有这部剧");
        search.findViewById(R.id.tv_search).performClick();
        // A keyword with no match shows fl_none and leaves zero items.
        waitFor(() -> search.findViewById(R.id.fl_none).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_library_search)).getAdapter().getItemCount());
    }
}
