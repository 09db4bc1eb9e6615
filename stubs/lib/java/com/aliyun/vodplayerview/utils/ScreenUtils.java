// Stand-in for the Aliyun player module's ScreenUtils.getWidth(Context) that
// HorizontalDetailActivity calls; not the real module.
package com.aliyun.vodplayerview.utils;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width of the display in pixels, in the current orientation. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
