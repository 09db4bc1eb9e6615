package com.taltero.app.util

import com.bumptech.glide.Glide
import com.taltero.app.App

/**
 * Image bytes for WeChat share thumbnails.
 */
object FormatTools {

    /**
     * Loads the image at url, centre-cropped to 500x500, as JPEG bytes in the same way as
     * ShareUtil.shareH5; empty when it cannot be loaded. Blocks on the network: call it on a
     * worker thread only.
     */
    @JvmStatic
    fun getFileStream(url: String): ByteArray {
        return try {
            // get() waits for the load to finish. App.context keeps the request off any Activity's
            // lifecycle.
            val bitmap = Glide.with(App.context).asBitmap().load(url).centerCrop().submit(500, 500).get()
            ShareUtil.getThumb(bitmap)
        } catch (e: Exception) {
            LogUtil.e("thumbnail $url: $e")
            ByteArray(0)
        }
    }
}
