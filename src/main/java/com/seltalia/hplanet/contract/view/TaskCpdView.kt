package com.seltalia.hplanet.contract.view

import com.seltalia.hplanet.mvp.model.TaskCpdBean

/**
 * The installed-app task list as TaskCpdPresenter drives it.
 */
interface TaskCpdView {
    fun showLoading(message: String)
    fun hideLoading()
    /**
     * While attached, only a 200 reply with data arrives here; every other reply or failure is
     * onTaskCpdFail.
     */
    fun onTaskCpdSuccess(taskCpdBean: TaskCpdBean)
    fun onTaskCpdFail()
}
