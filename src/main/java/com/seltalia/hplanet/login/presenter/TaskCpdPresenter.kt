package com.seltalia.hplanet.login.presenter

import com.seltalia.hplanet.contract.view.TaskCpdView

/**
 * Presenter for the installed-app task list; replies after detachView are dropped.
 */
class TaskCpdPresenter : BasePresenter<TaskCpdView>() {

    fun getTaskCpdList() {
        // The loading text is fixed here and shown before the request starts.
        view.showLoading("加载中...")
        load(apiService.getTaskCpdList(), { view.onTaskCpdSuccess(it) }, { view.onTaskCpdFail() })
    }
}
