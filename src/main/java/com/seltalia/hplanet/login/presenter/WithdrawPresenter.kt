package com.seltalia.hplanet.login.presenter

import com.seltalia.hplanet.login.view.WithdrawView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * The withdraw screen's requests: its cash list and balance, the active-cash progress, the
 * try-play settings, and the withdrawal itself.
 */
class WithdrawPresenter : BasePresenter<WithdrawView>() {

    /**
     * The cash list comes first and the active-cash panel after it, because the panel's coin
     * view reads the balance the list brought.
     */
    fun loadWithdrawInfo() {
        load(apiService.getWithdrawInfo(), {
            view.onWithdrawInfo(it)
            loadActiveInfo()
        }, null)
    }

    private fun loadActiveInfo() {
        load(apiService.getWithdrawActive(), { view.onActiveInfo(it) }, null)
    }

    /**
     * No settings, a refusal or a failed request all empty the try-play grid.
     */
    fun loadCpdInfo() {
        load(apiService.getWithdrawCpd(), { view.onCpdInfo(it) }, { view.onTaskEmpty() })
    }

    /**
     * Status 613 means the account has no mobile yet and must bind one before it can withdraw;
     * any other refusal reaches the view with the server's message.
     */
    fun withdraw(unitId: String?) {
        // Both onNext and onFinish hide the loading indicator, so hideLoading can run twice for
        // one withdrawal.
        view.showLoading("")
        val map = HashMap<String, Any>()
        // A null unitId is sent as "", so the key is always in the request.
        map["unitId"] = unitId ?: ""
        RequestManager.getInstance(application).call(
            apiService.withdraw(map),
            object : BaseSubscriber<BaseResponse<Any>>() {
                override fun onFinish() {
                    // Once the view has detached, no callback reaches it, not even hideLoading.
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    // A failed request reaches the view as an unsuccessful result carrying the
                    // error's message.
                    view.onWithdrawResult(false, e.message)
                }

                override fun onNext(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) {
                        return
                    }
                    view.hideLoading()
                    when (baseResponse.status) {
                        200 -> view.onWithdrawResult(true, baseResponse.message)
                        // For 613, onWithdrawResult is not called; the view hears only
                        // onBindMobile.
                        613 -> view.onBindMobile()
                        else -> view.onWithdrawResult(false, baseResponse.message)
                    }
                }
            })
    }
}
