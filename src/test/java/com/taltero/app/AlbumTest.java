/*
 * Robolectric tests that drive the album list and album detail screens against the stub ApiServer
 * and compare what they show with the server's Store. Each test sets the login state, builds the
 * screen, waits until its RecyclerView holds as many rows as the Store predicts, then reads text
 * out of the rows. Expected names, counts and ids come from the Store rather than being written
 * out. Only titles, labels and the error message are fixed strings.
 */
package com.taltero.app;

import static com.taltero.app.FilmScreens.column;
import static com.taltero.app.FilmScreens.row;
import static com.taltero.app.TestSupport.endSession;
import static com.taltero.app.TestSupport.login;
import static com.taltero.app.TestSupport.logout;
import static com.taltero.app.FilmScreens.openedWork;
import static com.taltero.app.FilmScreens.started;
import static com.taltero.app.TestSupport.rxErrors;
import static com.taltero.app.TestSupport.server;
import static com.taltero.app.TestSupport.text;
import static com.taltero.app.TestSupport.toast;
import static com.taltero.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltero.app.ui.activity.AlbumDetailActivity;
import com.taltero.app.ui.activity.AlbumListActivity;
import com.taltero.app.ui.adapter.AlbumDetailAdapter;
import com.taltero.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 8: AlbumListActivity AL1-AL2 and AlbumDetailActivity AB1-AB3. Seed user 14 adds a work of album 3 to its
 * 片单 and takes it out again (changed only here); the albums are read only.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Runs before every test, so each test starts with the stub server already in place.
     */
    @Before
    public void startServer() {
        server(); // before NetWork reads the base URL
    }

    /**
     * Builds AlbumDetailActivity through setup() with the album id in the "albumId" int extra and
     * returns it for tests to inspect.
     */
    private static AlbumDetailActivity album(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class).putExtra("albumId", id);
        return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
    }

    @Test
    public void allAlbumsShowAndOneOpens() {
        logout();
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        RecyclerView grid = list.findViewById(R.id.rv_album);
        List<Store.Album> albums = new ArrayList<>();
        for (Store.Album a : server().store.albums.values()) {
            if (!a.special) {
                albums.add(a);
            }
        }
        // The grid must show only the non-special albums, so with five albums of which one is
        // special it waits for four rows. The column checks below assume every row is loaded.
        waitFor(() -> grid.getAdapter().getItemCount() == albums.size());
        assertEquals("专题列表", ((TextView) list.findViewById(R.id.bar_title)).getText().toString());
        List<String> names = new ArrayList<>();
        List<String> totals = new ArrayList<>();
        for (Store.Album a : albums) {
            names.add(a.albumName);
            totals.add("共" + a.workIds.size() + "部");
        }
        assertEquals(names, column(root, grid, R.id.tv_album_name));
        assertEquals(totals, column(root, grid, R.id.tv_album_num));

        // Row 1 is the second non-special album in the Store's iteration order, so the opened
        // screen must get that album's id.
        row(root, grid, 1).performClick();
        assertEquals(albums.get(1).id, started(AlbumDetailActivity.class).getIntExtra("albumId", 0));
    }

    @Test
    public void albumShowsItsWorksWhichGoInAndOutOfMyListAndOpen() {
        login(14);
        Store store = server().store;
        Store.Album a = store.albums.get(3);
        AlbumDetailActivity detail = album(a.id);
        View root = detail.getWindow().getDecorView();
        RecyclerView works = detail.findViewById(R.id.rv_album_detail);
        // Waits for one row per work id of album 3 before reading the header text and names.
        waitFor(() -> works.getAdapter().getItemCount() == a.workIds.size());
        String shown = text(root);
        assertTrue(shown.contains(a.albumName));
        assertTrue(shown.contains("共" + a.workIds.size() + "部"));
        assertTrue(shown.contains(a.descrip));
        List<String> names = new ArrayList<>();
        for (int id : a.workIds) {
            names.add(store.works.get(id).workName);
        }
        assertEquals(names, column(root, works, R.id.tv_album_name));

        // The fourth work of album 3 must start outside user 14's 片单; adding and then removing it
        // leaves the Store as the assertFalse expects, so a rerun passes.
        Store.Work w = store.works.get(a.workIds.get(3));
        assertFalse(store.inMyPlay(14, w.wordCode));
        TextView label = row(root, works, 3).findViewById(R.id.tv_add_album);
        assertEquals("片单", label.getText().toString());
        row(root, works, 3).findViewById(R.id.card_add_album).performClick();
        waitFor(() -> store.inMyPlay(14, w.wordCode));
        // Looks up row 3 on every poll rather than reusing the label read above, so the check
        // reads whichever view the grid holds at that moment.
        waitFor(() -> "已加".equals(((TextView) row(root, works, 3).findViewById(R.id.tv_add_album)).getText().toString()));
        row(root, works, 3).findViewById(R.id.card_add_album).performClick();
        waitFor(() -> !store.inMyPlay(14, w.wordCode));
        waitFor(() -> "片单".equals(((TextView) row(root, works, 3).findViewById(R.id.tv_add_album)).getText().toString()));

        row(root, works, 3).performClick();
        openedWork(w);
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void myListTapsThatFailAreNoCrash() { // AB2 error path: add, then remove
        login(14);
        Store.Album a = server().store.albums.get(3);
        AlbumDetailActivity detail = album(a.id);
        RecyclerView works = detail.findViewById(R.id.rv_album_detail);
        waitFor(() -> works.getAdapter().getItemCount() == a.workIds.size());
        // Setting the item's flag directly makes the tap take the add branch (false) and then the
        // remove branch (true) without first changing the server.
        for (boolean inList : new boolean[] {false, true}) {
            ((AlbumDetailAdapter) works.getAdapter()).getItemList().get(3).setMyPlay(inList);
            // Ends the session before each tap so that the request the tap sends fails.
            endSession();
            // An empty list means the failed request raised no error through RxJava.
            assertEquals(List.of(), rxErrors(() -> row(detail.getWindow().getDecorView(), works, 3)
                    .findViewById(R.id.card_add_album).performClick()));
        }
    }

    @Test
    public void unknownAlbumShowsTheServerMessage() {
        logout();
        // Album 999 is not in the Store, so the server answers with an error message and the
        // screen must show it as a toast.
        album(999);
        waitFor(() -> "专辑不存在".equals(toast()));
    }
}
