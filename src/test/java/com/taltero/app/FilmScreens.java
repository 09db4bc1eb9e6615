package com.taltero.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.stub.Store;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 8's small shared helper: lay a screen out, read and tap list rows, pull a refresh layout. */
final class FilmScreens {
    private FilmScreens() {
    }

    /** The work page as the app opens it (extras workId, wordCode). */
    static FilmDetailActivity film(Store.Work w) {
        // The same extras the app passes; the page reads both.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmDetailActivity.class)
                .putExtra("workId", w.id).putExtra("wordCode", w.wordCode);
        return Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
    }

    /** The next activity the app started, which must be of the given class. */
    static Intent started(Class<?> type) {
        Intent next = TestSupport.nextStarted();
        // A missing start compares as null, failing with the expected class name instead of a
        // NullPointerException.
        Assert.assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** The work page was opened for w, as every list of works here opens it. */
    static void openedWork(Store.Work w) {
        Intent film = started(FilmDetailActivity.class);
        Assert.assertEquals(w.id, film.getIntExtra("workId", 0));
        Assert.assertEquals(w.wordCode, film.getStringExtra("wordCode"));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the view tree out tall enough that every row of the lists here is bound. */
    static void layout(View root) {
        // 1080 by 20000 pixels, exactly: tall enough that every row of the lists used here is
        // bound. A list taller than that leaves rows unbound, and row() throws for them.
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        root.measure(w, h);
        root.layout(0, 0, 1080, 20000);
    }

    /** The row view at the adapter position, after a layout of root. */
    static View row(View root, RecyclerView list, int position) {
        // findViewHolderForAdapterPosition sees only bound holders, so the tree is laid out first.
        layout(root);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // null means the position was never bound, or lies past the end of the list.
        if (holder == null) {
            throw new AssertionError("row " + position + " is not shown");
        }
        return holder.itemView;
    }

    /** The text of one TextView (by id) in every row, in order. */
    static List<String> column(View root, RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(root, list, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * Pages through a list as a user does: the first page of num, more until all show, then load-more is off; a
     * refresh shows the first page again, and the rest loads once more.
     */
    static void pages(View root, RecyclerView list, View refresh, int textId, List<String> all, int num) {
        // num is the page size; the first answer must bring exactly one page.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == num);
        Assert.assertEquals(all.subList(0, num), column(root, list, textId));
        // Round 0 pages through, then refreshes; round 1 checks paging still works after a
        // refresh.
        for (int round = 0; round < 2; round++) {
            while (list.getAdapter().getItemCount() < all.size()) {
                int before = list.getAdapter().getItemCount();
                Assert.assertTrue(loadMore(refresh));
                // Waits for any growth rather than a fixed count, so a short last page also
                // passes.
                TestSupport.waitFor(() -> list.getAdapter().getItemCount() > before);
            }
            Assert.assertEquals(all, column(root, list, textId));
            // Once every row shows, load-more must be off.
            Assert.assertFalse(loadMore(refresh));
            if (round == 0) {
                refresh(refresh);
                TestSupport.waitFor(() -> list.getAdapter().getItemCount() == num);
                Assert.assertEquals(all.subList(0, num), column(root, list, textId));
            }
        }
    }

    /** Pulls up for more as a user does; false when the screen has turned load-more off. */
    static boolean loadMore(View refreshLayout) {
        boolean started = kernel(refreshLayout).autoLoadMore(0, 1, 1f, false);
        // Idles one second of looper time so the pull animation ends and the request goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return started;
    }

    /** Pulls down to refresh as a user does. */
    static void refresh(View refreshLayout) {
        kernel(refreshLayout).autoRefresh(0, 1, 1f, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static SmartRefreshLayout kernel(View refreshLayout) {
        // The given view is a wrapper whose first child is the SmartRefreshLayout; any other
        // layout throws ClassCastException here.
        return (SmartRefreshLayout) ((ViewGroup) refreshLayout).getChildAt(0);
    }
}
