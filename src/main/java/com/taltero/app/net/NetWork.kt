/*
 * Sets up the HTTP client and Retrofit for the main API and exposes an ApiService that is built on
 * first use. One interceptor adds the stored token to each request and reacts to 401s. Redirects
 * are not followed, so 3xx responses reach callers unchanged.
 */
package com.taltero.app.net

import android.content.Intent
import com.google.gson.GsonBuilder
import com.taltero.app.App
import com.taltero.app.ui.activity.LoginActivity
import com.taltero.app.util.LogUtil
import com.taltero.app.util.NullStringToEmptyAdapterFactory
import com.taltero.app.util.SpUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetWork {


    /**
     * A JVM system property overrides the default. Any override must keep the trailing slash that
     * Retrofit needs for a path.
     */
    val base_url = System.getProperty("taltero.base_url", "https://api.app.example/v2/")

    var isStartLogin = false

    private val DEFAULT_TIMEOUT: Long = 15

    // Sends the saved token with every request; a 401 clears it and opens the login screen once.
    val okHttpClient: OkHttpClient =
            OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .followRedirects(false).followSslRedirects(false).addInterceptor {
                    var token = SpUtil.getInstance().getString("token")

                    // A missing token is sent as an empty header value.
                    if (token.isNullOrEmpty()) {
                        token = ""
                    }
                    val request =
                        it.request().newBuilder().header("Accept", "application/json")
                            .header("token", token)
                            .build()

                    var response: Response = it.proceed(request)

                    LogUtil.i(response.toString())
                    if (response.code() == 401) {
                        SpUtil.getInstance().editToken(null)
                        // also returns the old flag before setting it, so the first 401 sees false
                        // and launches the login screen, and later ones see true.
                        if (synchronized(this) { !isStartLogin.also { isStartLogin = true } }) {
                            val intent = Intent(App.context, LoginActivity::class.java)
                            // Needed to start an activity from a non-Activity context.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            App.context.startActivity(intent)
                        }
                    }

                    // The 401 response is still passed on to the caller.
                    response
                }.build()

    private val retrofit: Retrofit

    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
        .create()

    /**
     * Runs after the properties above, so okHttpClient and gson are already set here.
     */
    init {
        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(base_url)
            .build()
    }

    val service: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

}
