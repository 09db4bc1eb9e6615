package com.taltero.app.util

import android.content.Context
import android.widget.Toast
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Short toasts on the application context, so a toast shown just before an Activity finishes
 * neither leaks nor outlives it. Call on the main thread.
 */
object ToastUtils {

    /** A null or empty message shows nothing. */
    @JvmStatic
    fun showShort(context: Context, msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /** Turns a request failure into a readable message. */
    @JvmStatic
    fun showException(context: Context, e: Throwable) {
        LogUtil.e(e.toString())
        // SocketTimeoutException is an IOException, so it must be tested first or it would get the
        // general network message.
        val msg = when (e) {
            is SocketTimeoutException -> "网络连接超时"
            is IOException -> "网络连接失败，请检查网络"
            is HttpException -> "服务器异常（${e.code()}）"
            else -> e.message ?: "未知错误"
        }
        showShort(context, msg)
    }
}
