package com.seltalia.hplanet.login.presenter

import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.login.view.InviteView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.CashoutChallengeBean
import com.seltalia.hplanet.mvp.model.ContributionBean
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

class InvitePresenter : BasePresenter<InviteView>() {

    /**
     * Loads how many valid friends the user has invited.
     */
    fun loadCashoutChallenge() {
        RequestManager.getInstance(application).call(
            apiService.getCashoutChallenge(),
            object : BaseSubscriber<BaseResponse<CashoutChallengeBean>>() {
                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.onDataLoadError()
                }

                override fun onNext(baseResponse: BaseResponse<CashoutChallengeBean>) {
                    if (isViewDetached) {
                        return
                    }
                    val data = baseResponse.data
                    if (baseResponse.status == 200 && data != null) {
                        view.showCashoutChallenge(data)
                    } else {
                        view.onDataLoadError()
                    }
                }
            })
    }

    /**
     * Loads today's dividend from invited friends and whether it is claimed.
     */
    fun loadContribution() {
        RequestManager.getInstance(application).call(
            apiService.getContribution(),
            object : BaseSubscriber<BaseResponse<ContributionBean>>() {
                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    view.onDataLoadError()
                }

                override fun onNext(baseResponse: BaseResponse<ContributionBean>) {
                    if (isViewDetached) {
                        return
                    }
                    val data = baseResponse.data
                    if (baseResponse.status == 200 && data != null) {
                        view.showContribution(data)
                    } else {
                        view.onDataLoadError()
                    }
                }
            })
    }

    /**
     * Claims today's dividend; the screen reloads its data itself, so only a refusal is shown.
     */
    fun receiveReward() {
        RequestManager.getInstance(application).call(
            apiService.receiveContribution(),
            object : BaseSubscriber<BaseResponse<Any?>>() {
                override fun onFailure(e: Throwable) {
                    ToastUtils.show(e.message)
                }

                override fun onNext(baseResponse: BaseResponse<Any?>) {
                    if (baseResponse.status != 200) {
                        ToastUtils.show(baseResponse.message)
                    }
                }
            })
    }
}
