package com.taltero.app

import android.app.Application
import android.content.Context
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Holds the application context for code that has no Activity at hand (the network layer, toasts)
 * and registers the app with WeChat once, so later share and login requests are accepted.
 */
open class App : Application() {

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        /** WeChat open-platform app id; replace the placeholder with the real one. The app secret
         *  is kept by the server only. */
        const val appId: String = "wx_app_id_placeholder"
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the WeChat registration, so anything reached from here can already use
        // App.context.
        context = applicationContext
        WXAPIFactory.createWXAPI(this, appId, true).registerApp(appId)
    }
}
