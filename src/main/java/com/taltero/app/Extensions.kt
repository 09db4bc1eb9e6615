package com.taltero.app

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Subscribes and unsubscribes on the IO scheduler, delivers results on the main thread.
fun <T> Observable<T>.ioMain(): Observable<T> {
    // Unsubscribing also happens on IO, so disposing a chain never runs upstream teardown on the
    // main thread.
    return subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
