package com.taltero.app.util

import android.content.Context
import android.content.SharedPreferences
import com.taltero.app.App

/**
 * App-wide key/value store (token, userId, allow_gms_display, isFirstRun) kept in one
 * SharedPreferences file; opened on first use, so App.onCreate must have run.
 */
class SpUtil private constructor() {

    companion object {
        /**
         * Created on the first getInstance(), which opens the file through App.context.
         */
        private val sInstance by lazy { SpUtil() }

        @JvmStatic
        fun getInstance(): SpUtil = sInstance
    }

    private val sp: SharedPreferences =
        App.context.getSharedPreferences("taltero", Context.MODE_PRIVATE)

    /** A missing key gives "". */
    fun getString(key: String): String? = sp.getString(key, "")

    fun getInt(key: String): Int = sp.getInt(key, 0)

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    /** null removes the token (logout, 401). */
    fun editToken(token: String?) {
        // putString with null removes the key. apply() writes in the background; reads in this
        // process see the new value at once.
        sp.edit().putString("token", token).apply()
    }

    fun editInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun editBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }
}
