package com.seltalia.hplanet.manager

import android.content.Context
import com.seltalia.hplanet.WenshuApplication
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Runs a request on the app's scheduler and hands its result to the subscriber on the main thread.
 */
class RequestManager private constructor(private val application: WenshuApplication) {

    /**
     * The returned Subscription lets a caller unsubscribe, which stops delivery to the subscriber.
     */
    fun <T> call(observable: Observable<T>, subscriber: Subscriber<in T>): Subscription =
        observable.subscribeOn(application.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)

    companion object {
        // Each call makes a new instance, which holds only the application. The cast throws
        // ClassCastException if the application is not a WenshuApplication.
        @JvmStatic
        fun getInstance(context: Context): RequestManager =
            RequestManager(context.applicationContext as WenshuApplication)
    }
}
