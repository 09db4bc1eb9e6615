package com.taltero.app;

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

/** Small helpers shared by the video, article, comment, list player and report tests. */
final class ContentPageHelper {
    private ContentPageHelper() {
    }

    /**
     * Taps a view whose listener is a OneClickListener, as a user does after the screen has been
     * up a while: its 500 ms guard counts from uptime 0 and its static flag is cleared by a timer
     * that a test's looper may have dropped, so the clock is moved on and the flag cleared first.
     */
    static void oneClick(View view) {
        try {
            Field f = OneClickListener.class.getDeclaredField("isViewClicked");
            f.setAccessible(true);
            f.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /**
     * Like TestSupport.waitFor, but moves the clock on between looks, for what runs on animations
     * (SmartRefreshLayout's pull to refresh and load-more, the app's autoRefresh after a comment).
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The second or so a user takes between two actions (reading, typing); it also lets a
     * refresh layout's finish animation end, which a new pull waits for.
     */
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
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
    }

    static View row(RecyclerView list, int position) {
        layout(list.getRootView());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of a view in a list row, or null while the row is not there (e.g. during a reload). */
    static String cell(RecyclerView list, int position, int viewId) {
        View row = row(list, position);
        return row == null ? null : TestSupport.text(row.findViewById(viewId)).trim();
    }

    /** WeChat answers a share request: the Intent it sends to WXEntryActivity, as the SDK checks it. */
    static void wechatAnswersShare(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(bundle);
        String content = "weixin://sendresp";
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
