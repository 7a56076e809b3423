package com.seltalia.hplanet.login.presenter

import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.login.view.WelfareView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.AutoListBean
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.PiggyBankBean
import com.seltalia.hplanet.mvp.model.WeekSignMsgBean
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * The welfare tab's requests. A reply other than 200 shows the server's message and leaves the
 * tab as it is; loading the week's sign-in signs the user in for today.
 */
class WelfarePresenter : BasePresenter<WelfareView>() {

    fun loadAutoList() {
        RequestManager.getInstance(application).call(
            apiService.getAutoList(),
            object : BaseSubscriber<BaseResponse<AutoListBean>>() {
                override fun onNext(baseResponse: BaseResponse<AutoListBean>) {
                    if (isViewDetached) {
                        return
                    }
                    if (baseResponse.status == 200) {
                        view.onAutoListLoaded(baseResponse.data)
                    } else {
                        ToastUtils.show(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    ToastUtils.show(e.message)
                }
            })
    }

    fun loadWeekSign() {
        RequestManager.getInstance(application).call(
            apiService.getWeekSign(),
            object : BaseSubscriber<BaseResponse<WeekSignMsgBean>>() {
                override fun onNext(baseResponse: BaseResponse<WeekSignMsgBean>) {
                    if (isViewDetached) {
                        return
                    }
                    if (baseResponse.status == 200) {
                        view.onSignInLoaded(baseResponse.data)
                    } else {
                        ToastUtils.show(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    ToastUtils.show(e.message)
                }
            })
    }

    fun loadPiggyBank() {
        RequestManager.getInstance(application).call(
            apiService.getPiggyBank(),
            object : BaseSubscriber<BaseResponse<PiggyBankBean>>() {
                override fun onNext(baseResponse: BaseResponse<PiggyBankBean>) {
                    if (isViewDetached) {
                        return
                    }
                    if (baseResponse.status == 200) {
                        view.onPiggyBankLoaded(baseResponse.data)
                    } else {
                        ToastUtils.show(baseResponse.message)
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) {
                        return
                    }
                    ToastUtils.show(e.message)
                }
            })
    }
}
