package com.seltalia.hplanet.login.presenter

import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.login.view.WelfareView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable
import rx.Observable

/**
 * The welfare tab's requests. A reply other than 200 shows the server's message and leaves the
 * tab as it is; loading the week's sign-in signs the user in for today.
 */
class WelfarePresenter : BasePresenter<WelfareView>() {

    fun loadAutoList() {
        load(apiService.getAutoList()) { view.onAutoListLoaded(it) }
    }

    fun loadWeekSign() {
        load(apiService.getWeekSign()) { view.onSignInLoaded(it) }
    }

    fun loadPiggyBank() {
        load(apiService.getPiggyBank()) { view.onPiggyBankLoaded(it) }
    }

    /** Calls the request and hands a 200 reply's data to show while the view is attached. */
    private fun <T> load(request: Observable<BaseResponse<T>>, show: (T?) -> Unit) {
        RequestManager.getInstance(application).call(
            request,
            object : BaseSubscriber<BaseResponse<T>>() {
                override fun onNext(baseResponse: BaseResponse<T>) {
                    // A reply that arrives after the view has detached is dropped, so nothing is
                    // shown on a screen that is gone.
                    if (isViewDetached) {
                        return
                    }
                    if (baseResponse.status == 200) {
                        // The data goes on as the server sent it and may be null, which is why
                        // every WelfareView callback takes a nullable bean.
                        show(baseResponse.data)
                    } else {
                        ToastUtils.show(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    // A failed request only shows its message. What the tab already shows stays as
                    // it is.
                    ToastUtils.show(e.message)
                }
            })
    }
}
