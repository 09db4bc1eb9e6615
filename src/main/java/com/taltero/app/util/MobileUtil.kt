package com.taltero.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.taltero.app.App
import java.util.UUID

/**
 * Device id sent with play reports (serialId).
 */
object MobileUtil {

    /**
     * ANDROID_ID, or, where the system gives none, a random id made once and kept in this
     * app's preferences, so the value stays the same across launches.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getMobileCode(): String {
        val androidId = Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)
        // null and empty both fall back to the stored id.
        if (!androidId.isNullOrEmpty()) return androidId
        val sp = App.context.getSharedPreferences("taltero_device", Context.MODE_PRIVATE)
        // The new id is returned at once; apply() writes it in the background.
        return sp.getString("uuid", null) ?: UUID.randomUUID().toString().also {
            sp.edit().putString("uuid", it).apply()
        }
    }
}
