package com.seltalia.hplanet.login.presenter

import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.login.view.InviteView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

class InvitePresenter : BasePresenter<InviteView>() {

    /**
     * Loads how many valid friends the user has invited.
     */
    fun loadCashoutChallenge() {
        // Any failed, refused or empty reply of either load goes to onDataLoadError.
        load(apiService.getCashoutChallenge(), { view.showCashoutChallenge(it) }, { view.onDataLoadError() })
    }

    /**
     * Loads today's dividend from invited friends and whether it is claimed.
     */
    fun loadContribution() {
        load(apiService.getContribution(), { view.showContribution(it) }, { view.onDataLoadError() })
    }

    /**
     * Claims today's dividend; once claimed, the dividend is loaded again to show it claimed. A
     * refusal is shown.
     */
    fun receiveReward() {
        RequestManager.getInstance(application).call(
            apiService.receiveContribution(),
            object : BaseSubscriber<BaseResponse<Any?>>() {
                // Toasts need no view, so failures and refusals show even after detachView.
                override fun onFailure(e: Throwable) {
                    ToastUtils.show(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<Any?>) {
                    if (baseResponse.status != 200) {
                        ToastUtils.show(baseResponse.message)
                    } else if (!isViewDetached) {
                        // The reload goes through load, so it too is dropped if the view detaches
                        // meanwhile.
                        loadContribution()
                    }
                }
            })
    }
}
