/*
 * Tests the 我的片单 grid, which loads 12 works per page, against the Store's list for seed user 1,
 * which holds more than 12 works. The tests page forward, refresh back to the first page, open a
 * work, and check the empty state with user 19. FilmScreens.loadMore and refresh pull the
 * SmartRefreshLayout inside refresh_layout and then idle the main looper. One test pulls that
 * layout itself, so it can stop as soon as the rows clear.
 */
package com.taltero.app;

import static com.taltero.app.FilmScreens.column;
import static com.taltero.app.FilmScreens.loadMore;
import static com.taltero.app.FilmScreens.refresh;
import static com.taltero.app.FilmScreens.row;
import static com.taltero.app.TestSupport.endSession;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.FilmScreens.openedWork;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.taltero.app.ui.activity.FilmListActivity;
import com.taltero.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 8: FilmListActivity FL1-FL2, 我的片单. Seed user 1's list is read only; seed user 19 has an empty one. */
@RunWith(RobolectricTestRunner.class)
public class FilmListTest {

    @Test
    public void myListPagesAndAWorkOpens() {
        login(1);
        Store store = server().store;
        // The expected order is the Store's order of the user's entries, mapped to their works.
        List<Store.Work> mine = new ArrayList<>();
        for (Store.MyPlay m : store.myPlaysOf(1)) {
            mine.add(store.workByCode(m.wordCode));
        }
        // More than 12 works are needed so that a second page exists to load.
        assertTrue(mine.size() > 12);
        List<String> names = new ArrayList<>();
        for (Store.Work w : mine) {
            names.add(w.workName);
        }
        FilmListActivity list = Robolectric.buildActivity(FilmListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        RecyclerView grid = list.findViewById(R.id.rv_film_list);
        assertEquals("我的片单", ((TextView) list.findViewById(R.id.bar_title)).getText().toString());
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(names.subList(0, 12), column(root, grid, R.id.tv_work_name));
        // True means load-more was still on after the first page.
        assertTrue(loadMore(list.findViewById(R.id.refresh_layout)));
        waitFor(() -> grid.getAdapter().getItemCount() == mine.size());
        assertEquals(names, column(root, grid, R.id.tv_work_name));
        assertEquals(View.GONE, list.findViewById(R.id.fl_none).getVisibility());
        // A refresh drops the second page and shows only the first 12 again.
        refresh(list.findViewById(R.id.refresh_layout));
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(names.subList(0, 12), column(root, grid, R.id.tv_work_name));
        assertTrue(loadMore(list.findViewById(R.id.refresh_layout)));
        waitFor(() -> grid.getAdapter().getItemCount() == mine.size());

        // Position 12 is the first work of the second page, so the click proves loaded rows open
        // their work too.
        row(root, grid, 12).performClick();
        openedWork(mine.get(12));
    }

    @Test
    public void scrollBeforeTheRefreshAnswersShowsNoStaleRows() {
        login(1);
        FilmListActivity list = Robolectric.buildActivity(FilmListActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.rv_film_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        // With the session ended, the refresh request is refused and no rows return.
        endSession(); // the answer fails, so no rows come back
        ((SmartRefreshLayout) ((ViewGroup) list.findViewById(R.id.refresh_layout)).getChildAt(0)).autoRefresh(0, 1, 1f, false); // pull: the list clears
        // The main looper idles in 10 ms steps until the adapter is empty, which is the window
        // before the failed answer.
        while (grid.getAdapter().getItemCount() > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        grid.scrollBy(0, 2000); // the user scrolls on before the answer
        // After the scroll the grid holds exactly as many child views as adapter items, so no view
        // from the old rows remains.
        assertEquals(grid.getAdapter().getItemCount(), grid.getChildCount());
    }

    @Test
    public void emptyListShowsNone() {
        login(19);
        // This precondition ensures that the empty state comes from an empty list.
        assertTrue(server().store.myPlaysOf(19).isEmpty());
        FilmListActivity list = Robolectric.buildActivity(FilmListActivity.class).setup().get();
        waitFor(() -> list.findViewById(R.id.fl_none).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_film_list)).getAdapter().getItemCount());
    }
}
