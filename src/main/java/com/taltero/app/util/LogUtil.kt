package com.taltero.app.util

import android.util.Log

/**
 * Logcat under one tag; Java calls it through LogUtil.INSTANCE.
 */
object LogUtil {
    /**
     * One tag, so the app's lines can be filtered together in logcat.
     */
    private const val TAG = "taltero"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
