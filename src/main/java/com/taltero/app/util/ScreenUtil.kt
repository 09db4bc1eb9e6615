package com.taltero.app.util

import android.content.Context

/**
 * Screen size in pixels and dp conversion, read from the display metrics on each call.
 */
class ScreenUtil private constructor() {

    companion object {
        private val sInstance by lazy { ScreenUtil() }

        @JvmStatic
        fun getInstance(): ScreenUtil = sInstance
    }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * + 0.5f rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5 + 0.5, which
     * gives 28.
     */
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
