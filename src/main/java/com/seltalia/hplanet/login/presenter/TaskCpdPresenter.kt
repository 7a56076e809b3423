package com.seltalia.hplanet.login.presenter

import com.seltalia.hplanet.contract.view.TaskCpdView
import com.seltalia.hplanet.manager.RequestManager
import com.seltalia.hplanet.mvp.model.BaseResponse
import com.seltalia.hplanet.mvp.model.TaskCpdBean
import com.seltalia.library.net.neterror.BaseSubscriber
import com.seltalia.library.net.neterror.Throwable

/**
 * Presenter for the installed-app task list; replies after detachView are dropped.
 */
class TaskCpdPresenter : BasePresenter<TaskCpdView>() {

    fun getTaskCpdList() {
        view.showLoading("加载中...")
        RequestManager.getInstance(application).call(apiService.getTaskCpdList(),
            object : BaseSubscriber<BaseResponse<TaskCpdBean>>() {
                override fun onNext(response: BaseResponse<TaskCpdBean>) {
                    if (isViewDetached) return
                    val data = response.data
                    if (response.status == 200 && data != null) {
                        view.onTaskCpdSuccess(data)
                    } else {
                        view.onTaskCpdFail()
                    }
                }

                override fun onFailure(e: Throwable) {
                    if (isViewDetached) return
                    view.onTaskCpdFail()
                }
            })
    }
}
