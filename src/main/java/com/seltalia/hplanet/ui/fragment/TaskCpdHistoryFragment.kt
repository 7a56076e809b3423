/*
 * Lists app-usage tasks from the presenter and tracks each row through states 1 to 4. A successful
 * response becomes beans in state 1. A background pass keeps only tasks whose package is installed
 * as a non-system app, then the UI thread swaps them into the shared list and refreshes the views.
 * A click acts by state: open the app, open AwardActivity, or show a toast. Each resume, including
 * a show after being hidden, rechecks the clicked row's foreground time against needSeconds. Setup
 * runs in onLazyLoad, and the presenter is detached in onDestroyView.
 */
package com.seltalia.hplanet.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.hplanet.R
import com.seltalia.hplanet.login.presenter.TaskCpdPresenter
import com.seltalia.hplanet.contract.view.TaskCpdView
import com.seltalia.hplanet.device.DeviceInfo
import com.seltalia.hplanet.mvp.model.TaskCpdBean
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.ui.activitys.AwardActivity
import com.seltalia.hplanet.ui.fragment.base.BaseFragment
import com.seltalia.hplanet.utils.AppUsageUtils
import com.seltalia.hplanet.utils.LogUtils
import com.seltalia.hplanet.utils.thread.AsyncTaskRunner
import com.seltalia.hplanet.utils.thread.ThreadTask
import com.seltalia.hplanet.mytask.adapter.TaskCpdAdapter
import com.seltalia.hplanet.mytask.adapter.listener.ItemClickListener2
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_task.*

class TaskCpdHistoryFragment: BaseFragment(), TaskCpdView,
    OnRefreshListener, ItemClickListener2 {

    // Set the first time the partial-usage award screen opens; it then stays true, so that screen
    // opens at most once per instance.
    private var awardShown = false
    private var adapter: TaskCpdAdapter? = null
    private val taskCpdHistoryPresenter by lazy { TaskCpdPresenter() }
    // The adapter holds this same list, so it is always changed in place and followed by a notify
    // call.
    private val mFakeTaskList = ArrayList<TzTaskBean>()
    // Foreground seconds a task needs, from the last successful response; -1 means none has
    // arrived, and onResume then skips the progress check.
    private var needSeconds = -1

    private fun filterInstalledTasks() {
        // A copy taken on the UI thread is read off it, so a refresh may change the list meanwhile.
        val tasks = ArrayList(mFakeTaskList)
        AsyncTaskRunner.execute(object : ThreadTask<List<TzTaskBean>>() {
            override fun doInIOThread() {
                val data = mutableListOf<TzTaskBean>()
                // For example, five tasks with two of their packages installed leave two rows; t
                // carries the result to doInUIThread.
                for (i in 0 until tasks.size) {
                    val pn = tasks[i].currentPkgName
                    if (DeviceInfo.getInstance().isNonSystemAppInstalled(pn)) {
                        data.add(tasks[i])
                    }
                }
                t = data
            }

            override fun doInUIThread() {
                mFakeTaskList.clear()
                mFakeTaskList.addAll(t)
                updateTaskViews()
            }

        })
    }

    private fun requestTaskList() {
        taskCpdHistoryPresenter.getTaskCpdList()
    }

    private fun updateTaskViews() {
        // A filter that ends after the screen was left has no view to update.
        if (view == null) return
        // Reached on success after filtering and on failure, so the loading view and refresh
        // spinner always end.
        hideLoading()
        srl_task.finishRefresh()
        adapter?.setNeedSeconds(needSeconds)
        adapter?.notifyDataSetChanged()
        if (mFakeTaskList.size == 0) {
            iv_empty.visibility = View.VISIBLE
        } else {
            iv_empty.visibility = View.GONE
        }
    }

    private fun checkTaskProgress() {
        adapter?.run {
            // The row last clicked, as the adapter recorded it; a finished row (state 3) is left
            // as it is.
            val pos = getClickPosition()
            //已完成的任务不做处理
            if (mFakeTaskList[pos].state == 3) return
            val pn = mFakeTaskList[pos].currentPkgName
            if (pn != null) {
                // When no time is needed, the next check also passes, because any foreground count
                // is at least 0.
                if (needSeconds == 0) {
                    //未要求使用时长，直接置为可领取
                    mFakeTaskList[pos].state = 2
                    notifyItemChanged(pos)
                }
                // With needSeconds 30: 40 s gives state 2, 12 s gives state 4 and opens the award
                // screen with coin 0 the first time only, and 3 s gives state 4 alone.
                if (AppUsageUtils.getForegroundSeconds(mContext, pn) >= needSeconds) {
                    mFakeTaskList[pos].state = 2
                    notifyItemChanged(pos)
                } else if (AppUsageUtils.getForegroundSeconds(mContext, pn) >= 5) {
                    if (awardShown) return
                    awardShown = true
                    mFakeTaskList[pos].state = 4
                    notifyItemChanged(getClickPosition())
                    Bundle().apply {
                        putInt("main_cur_coin", 0)
                        putString("main_carrier_type", "CPD_USEAPP")
                        openActivity(AwardActivity::class.java, this)
                    }
                } else {
                    mFakeTaskList[pos].state = 4
                    notifyItemChanged(getClickPosition())
                }
            }
        }
    }

    override fun getLayoutId(): Int
        = R.layout.activity_task

    // Attaches the presenter before the first request, so its callback reaches this view.
    override fun onLazyLoad() {
        super.onLazyLoad()
        taskCpdHistoryPresenter.attachView(this)
        initView()
        initListener()
        requestTaskList()
    }

    override fun initViewsAndEvents() {
    }

    private fun initListener() {
        srl_task.setOnRefreshListener(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestTaskList()
    }

    // Each entry becomes a state-1 bean keeping its package and aid; needSeconds is updated before
    // filtering starts.
    override fun onTaskCpdSuccess(taskCpdBean: TaskCpdBean) {
        mFakeTaskList.clear()
        needSeconds = taskCpdBean.needSeconds
        for (task in taskCpdBean.list) {
            mFakeTaskList.add(
                TzTaskBean(task.icon, null, task.name, false, task.coin,
                    1, null, currentPkgName = task.pkg, aid = task.aid))
        }
        filterInstalledTasks()
    }

    // On failure the current list is kept and only the views are refreshed.
    override fun onTaskCpdFail() {
        updateTaskViews()
    }

    private fun initView() {
        val activity = requireActivity()
        requireView().findViewById<RecyclerView>(R.id.recy_task)
            .setLayoutManager(LinearLayoutManager(activity))

        adapter = TaskCpdAdapter(mFakeTaskList, activity)
        requireView().findViewById<RecyclerView>(R.id.recy_task).setAdapter(adapter)
        adapter!!.setOnItemClickListener(this)
    }

    // Hide and show call onPause and onResume, so returning via show() also runs the progress
    // check.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    override fun onItemClick(view: View?, position: Int) {
        //判断状态 进行相关操作
        when(mFakeTaskList[position].state) {
            1 -> {
                // Without usage access it opens settings and returns, and the state stays 1, so
                // the next click tries again.
                if (!AppUsageUtils.hasUsageAccess()) {
                    requireActivity().run {
                        AppUsageUtils.openUsageAccessSettings(this)
                    }
                    return
                }
                adapter?.run {
                    val pn = mFakeTaskList[getClickPosition()].currentPkgName
                    // A row with no package, or one whose app is gone, is closed as done (3) after
                    // a toast.
                    if (pn == null) {
                        showToast("任务异常，请重试~")
                        mFakeTaskList[getClickPosition()].state = 3
                        notifyItemChanged(getClickPosition())
                    } else {
                        //检测APP是否还存在
                        if (AppUsageUtils.isAppInstalled(requireActivity(), pn)) {
                            AppUsageUtils.launchApp(requireActivity(), pn)
                        } else {
                            showToast("未找到当前APP、可能被卸载，请重试~")
                            mFakeTaskList[getClickPosition()].state = 3
                            notifyItemChanged(getClickPosition())
                        }
                    }
                    return
                }
            }
            2 -> {
                Bundle().apply {
                    // Passes the task's coin and aid to the award screen; the carrier type is
                    // added only when the adapter exists.
                    putInt("main_cur_coin", mFakeTaskList[position].coin)
                    if (adapter != null) {
                        putString("main_carrier_type", "CPD_USEAPP")
                    }
                    putString("main_aid", mFakeTaskList[position].aid)
                    openActivity(AwardActivity::class.java, this)
                }
                // Marked done as soon as the award screen opens, and the row shows it.
                mFakeTaskList[position].state = 3
                adapter?.notifyItemChanged(position)
            }
            3 -> {
                showToast("当前任务已完成，试试其他任务吧！")
            }
            4 -> {
                // Same launch path as state 1 but with no usage-access check, since state 4 is set
                // only after a progress check.
                adapter?.run {
                    val pn = mFakeTaskList[getClickPosition()].currentPkgName
                    if (pn == null) {
                        showToast("任务异常，请重试~")
                        mFakeTaskList[getClickPosition()].state = 3
                        notifyItemChanged(getClickPosition())
                    } else {
                        //检测APP是否还存在
                        if (AppUsageUtils.isAppInstalled(requireActivity(), pn)) {
                            AppUsageUtils.launchApp(requireActivity(), pn)
                        } else {
                            showToast("未找到当前APP、可能被卸载，请重试~")
                            mFakeTaskList[getClickPosition()].state = 3
                            notifyItemChanged(getClickPosition())
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Only runs once a list response has set needSeconds; any exception from the check is
            // printed and logged instead of thrown.
            if (needSeconds != -1) {
                checkTaskProgress()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.error(Unit)
        }
    }

    override fun onDestroyView() {
        // Detached before the view goes, so late presenter callbacks do not reach this view.
        taskCpdHistoryPresenter.detachView()
        super.onDestroyView()
    }

}
