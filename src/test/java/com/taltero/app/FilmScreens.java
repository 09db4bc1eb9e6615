package com.taltero.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 8's small shared helper: lay a screen out, read and tap list rows, pull a refresh layout. */
final class FilmScreens {
    private FilmScreens() {
    }

    /** Lays the view tree out tall enough that every row of the lists here is bound. */
    static void layout(View root) {
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        root.measure(w, h);
        root.layout(0, 0, 1080, 20000);
    }

    /** The row view at the adapter position, after a layout of root. */
    static View row(View root, RecyclerView list, int position) {
        layout(root);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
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

    /** Pulls up for more as a user does; false when the screen has turned load-more off. */
    static boolean loadMore(View refreshLayout) {
        boolean started = kernel(refreshLayout).autoLoadMore(0, 1, 1f, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return started;
    }

    /** Pulls down to refresh as a user does. */
    static void refresh(View refreshLayout) {
        kernel(refreshLayout).autoRefresh(0, 1, 1f, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static SmartRefreshLayout kernel(View refreshLayout) {
        return (SmartRefreshLayout) ((ViewGroup) refreshLayout).getChildAt(0);
    }
}
