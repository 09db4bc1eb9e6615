package com.taltero.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Small helper shared by the issue-10 tests (user pages, their tabs, follows and fans, collections). */
final class UserPages {
    private UserPages() {
    }

    /** Starts an activity the way the app does: its Intent with the given extras (name, value pairs). */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come in name, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a value that is neither an Integer nor a String throws ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        // Without an exact layout a RecyclerView has no child rows, and
        // findViewHolderForAdapterPosition returns null.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
    }

    /** The row view at a position of a list, scrolled into view and laid out. */
    static View row(Activity a, RecyclerView rv, int pos) {
        layout(a);
        // scrollToPosition takes effect on the next layout, hence a layout before and after. A
        // position that is still not laid out gives a null holder and a NullPointerException.
        rv.scrollToPosition(pos);
        layout(a);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static <T> T frag(FragmentActivity a, Class<T> cls) {
        // Returns the first fragment of the class in the manager's list, or null if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    static List<String> tabs(TabLayout t) {
        List<String> l = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" rather than throwing.
        for (int i = 0; i < t.getTabCount(); i++) l.add(String.valueOf(t.getTabAt(i).getText()));
        return l;
    }

    /** Selects a page by its tab, as a user taps it. */
    static void tab(Activity a, TabLayout t, int i) {
        t.getTabAt(i).select();
        // Idling runs the selection callbacks and posted fragment transactions, so the page's view
        // exists afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        layout(a);
    }

    /** The pull-down gesture: the refresh layout's kernel starts its refresh and calls the screen's listener. */
    static void pullRefresh(SmartRefreshLayout l) {
        kernel(l).autoRefresh(0, 1, 1f, false);
        // The two-second idle lets the refresh animation and its delayed callbacks run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The pull-up gesture at the end of the list: load more; false when the screen turned load-more off. */
    static boolean pullLoadMore(SmartRefreshLayout l) {
        boolean started = kernel(l).autoLoadMore(0, 1, 1f, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return started;
    }

    /** Whether the screen leaves load-more on (the kernel's own flag; it has no getter). */
    static boolean loadMoreOn(SmartRefreshLayout l) {
        try {
            // The field belongs to the inner layout class in the smart package, not to the wrapper
            // passed in.
            java.lang.reflect.Field f = com.scwang.smart.refresh.layout.SmartRefreshLayout.class.getDeclaredField("mEnableLoadMore");
            f.setAccessible(true);
            return f.getBoolean(kernel(l));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static com.scwang.smart.refresh.layout.SmartRefreshLayout kernel(SmartRefreshLayout l) {
        // The kernel must be the wrapper's first child. Anything else throws ClassCastException.
        return (com.scwang.smart.refresh.layout.SmartRefreshLayout) l.getChildAt(0);
    }

    /** The next started activity's class name, or null. */
    static String started(Intent i) {
        // The component is set because the app starts explicit intents.
        return i == null ? null : i.getComponent().getClassName();
    }
}
