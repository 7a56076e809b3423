package com.seltalia.library.net.neterror

import retrofit2.HttpException
import rx.Subscriber
import java.io.IOException

/**
 * The app's request subscriber: onNext gets the reply; a failure reaches onFailure with a
 * message fit to show; onFinish follows either.
 */
abstract class BaseSubscriber<T> : Subscriber<T>() {

    open fun onFailure(e: Throwable) {}

    open fun onFinish() {}

    override fun onCompleted() {
        onFinish()
    }

    override fun onError(e: kotlin.Throwable) {
        // The app's own Throwable is checked first so its code and message pass through unwrapped.
        onFailure(
            when (e) {
                is Throwable -> e
                is HttpException -> Throwable(e.code(), "服务器异常(${e.code()})", e)
                is IOException -> Throwable(0, "网络连接失败，请检查网络", e)
                else -> Throwable(0, "数据解析异常", e)
            }
        )
        // Rx ends with either onError or onCompleted, never both, so onFinish runs once.
        onFinish()
    }
}
