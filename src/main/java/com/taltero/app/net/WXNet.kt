/*
 * Builds a second Retrofit stack for another host, with the same ApiService interface and Gson
 * setup. Its client has no interceptor, so requests carry no token and a 401 starts no login.
 */
package com.taltero.app.net

import com.google.gson.GsonBuilder
import com.taltero.app.util.NullStringToEmptyAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object WXNet {

    /**
     * A JVM system property can override this. The default has no path, so Retrofit accepts it
     * without a trailing slash.
     */
    val base_url = System.getProperty("taltero.wx_url", "https://api.weixin.qq.com")

    var isStartLogin = false

    private val DEFAULT_TIMEOUT: Long = 15

    val okHttpClient: OkHttpClient =
        OkHttpClient.Builder().connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .followRedirects(false).followSslRedirects(false)
            .build()

    private val retrofit: Retrofit

    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
        .create()

    /**
     * Depends on okHttpClient and gson being declared above it.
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
