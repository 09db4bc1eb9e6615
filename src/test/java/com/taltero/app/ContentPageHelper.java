package com.taltero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taltero.app.listener.OneClickListener;
import com.taltero.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers shared by the video, article, comment, list player and report tests (issue 7). */
final class ContentPageHelper {
    private ContentPageHelper() {
    }

    /** Taps a OneClickListener view; its guard counts from uptime 0 and its static flag may be left set. */
    static void oneClick(View view) {
        try {
            Field f = OneClickListener.class.getDeclaredField("isViewClicked");
            f.setAccessible(true);
            f.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Moves the main looper's clock a second past the last action before the tap, so the
        // listener's time guard sees time passing.
        userPause();
        view.performClick();
    }

    /** TestSupport.waitFor that also moves the clock on, for what runs on animations (pull to refresh). */
    static void await(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time, so a condition that never holds fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each round moves the looper's clock 50 ms so animations and delayed posts advance.
            // The 20 ms real sleep gives work off the main thread time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The second a user takes between two actions; it also lets a refresh layout settle. */
    static void userPause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The user pulls a list's end up: the refresh layout's kernel loads more. */
    static void loadMore(SmartRefreshLayout layout) {
        userPause();
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) layout.getChildAt(0)).autoLoadMore();
    }

    /** Lays a window's views out at phone size, so RecyclerViews bind their rows. */
    static void layout(View root) {
        // Without an exact measure and layout pass a RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
    }

    /**
     * The row view at an adapter position, or null while that row is not bound. The whole window
     * is laid out again first, so recent adapter changes are bound.
     */
    static View row(RecyclerView list, int position) {
        layout(list.getRootView());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of a view in a list row, or null while the row is not there. */
    static String cell(RecyclerView list, int position, int viewId) {
        View row = row(list, position);
        // The text is trimmed, so padding spaces in the layout do not change the comparison.
        return row == null ? null : TestSupport.text(row.findViewById(viewId)).trim();
    }

    /** The next screen the app starts, once its request has come back; checks its class. */
    static Intent started(Class<?> screen) {
        Intent next = TestSupport.nextStarted();
        // Polls for up to 5 s of wall-clock time, idling the main looper so the callback of the
        // app's request can start the screen.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            next = TestSupport.nextStarted();
        }
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** WeChat answers a share: the Intent it sends to WXEntryActivity, with the extras the SDK checks. */
    static void wechatAnswersShare(int errCode) {
        // toBundle writes the response, including errCode, into the extras that WXEntryActivity
        // reads.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle);
        String content = "weixin://sendresp";
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // The value takes the same content, SDK version and package as the three extras above, so
        // all four must change together.
        intent.putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // setup runs create, start and resume, so the activity handles the Intent as it would on a
        // real answer.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
