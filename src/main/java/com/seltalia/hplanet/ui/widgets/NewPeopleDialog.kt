/*
 * Moves one task through the states ready, downloading, installing, installed and played, and
 * redraws the button label from the state after each move. The download events come from two
 * places: DownloadApkManager calls the listener methods for every task, and for a Coral (isShCpd)
 * task the host also relays the SDK's events through getDownloadProcess and the onGdt methods.
 * Installs are caught by installWatcher or onGdtInstalled, and both lead to onInstalled. Each step
 * is reported to the Coral DownloadProcess or to the task's CPD tracker. loadSuccess must come
 * first, and a Coral task also needs getDownloadProcess before its button can download.
 */
package com.seltalia.hplanet.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.seltalia.hplanet.R
import com.seltalia.hplanet.ad.download.CpdHelper
import com.seltalia.hplanet.common.watch.DownloadHelper
import com.seltalia.hplanet.manager.DownloadApkManager
import com.seltalia.hplanet.mvp.model.TzTaskBean
import com.seltalia.hplanet.utils.AppUsageUtils
import com.tz.sdk.coral.callback.h5.DownloadProcess
import lib.base.common.utils.ImageLoader

/**
 * The try-play dialog of one task: the app, and what trying it for needSeconds earns. Its button
 * downloads the app (a SYD or ZS task from its APK URL, a Coral task from the download the SDK
 * handed over), waits for the install, then opens the app; back on the host (activityResume), use
 * of at least needSeconds earns the reward through the callback. "换一个" asks the host for another
 * task; a host that lists the tasks itself shows the dialog with showWithMy(), without it.
 */
class NewPeopleDialog(private val activity: Activity) : Dialog(activity, R.style.dialog),
    DownloadApkManager.DownloadListener {

    /**
     * isSh tells the host whether the task is a Coral task, coin is the task's own coin count, and
     * extraId is the kind given to loadSuccess. onClose has an empty default, so hosts may ignore
     * it.
     */
    interface OnTryPlayCallback {
        fun onGetReward(isSh: Boolean, coin: Int, extraId: String?)

        fun onFlush(isSh: Boolean)

        fun onClose() {}
    }

    private var onTryPlayCallback: OnTryPlayCallback? = null
    private var cpdHelper: CpdHelper? = null
    private var task: TzTaskBean? = null
    private var needSeconds = 0
    private var extraId = ""
    private var process: DownloadProcess? = null
    private var pkg: String? = null
    /**
     * Only loadSuccess, a failed or cancelled download, and a null process during a download move
     * the state back to ready. Every other change moves it forward.
     */
    private var state = STATE_READY
    /**
     * Ignores installs of any package other than pkg. It is started by the download tap and
     * stopped by onInstalled or dismiss.
     */
    private val installWatcher = DownloadHelper(activity, object : DownloadHelper.InstallListener {
        override fun installSuc(packageName: String?) {
            if (packageName != null && packageName == pkg) {
                onInstalled(packageName)
            }
        }
    })
    private val button: TextView
    private val flush: TextView

    init {
        setContentView(R.layout.dialog_new_people)
        // Stretches the dialog's window to the full screen width, with the height following the
        // content.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        setCanceledOnTouchOutside(false)
        button = findViewById(R.id.tv_new_people_btn)
        flush = findViewById(R.id.tv_new_people_flush)
        button.setOnClickListener { onButton() }
        flush.setOnClickListener {
            // With no task loaded, the tap does nothing and the dialog stays open.
            val current = task ?: return@setOnClickListener
            dismiss()
            onTryPlayCallback?.onFlush(current.isShCpd)
        }
        findViewById<View>(R.id.iv_new_people_close).setOnClickListener {
            dismiss()
            onTryPlayCallback?.onClose()
        }
    }

    fun setOnTryPlayCallback(callback: OnTryPlayCallback?) {
        onTryPlayCallback = callback
    }

    fun setCpdHelper(cpdHelper: CpdHelper?) {
        this.cpdHelper = cpdHelper
    }

    fun showWithMy() {
        flush.visibility = View.GONE
        show()
    }

    /** For a task with no other to offer: "换一个" becomes a second way to close. */
    fun closeChange() {
        // Replaces the click listener set in init, so the button no longer asks the host for
        // another task.
        flush.setText(R.string.new_people_close)
        flush.setOnClickListener {
            dismiss()
            onTryPlayCallback?.onClose()
        }
    }

    /**
     * Shows the task: trying it for needSeconds earns its coins, shown as cash when the host
     * gives an amount. A non-empty kind (the new-consumer task's "sh", "syd" or "zs") comes back
     * with the reward as its extra id.
     */
    fun loadSuccess(task: TzTaskBean, needSeconds: Int, cash: Double = 0.0, kind: String = "") {
        this.task = task
        this.needSeconds = needSeconds
        this.extraId = kind
        state = STATE_READY
        // A Coral task has no package until getDownloadProcess supplies one, so until then its
        // button only shows the unavailable toast.
        pkg = if (task.isShCpd) null else task.downLoadPkgName
        ImageLoader.loadImage(activity, task.icon, findViewById<ImageView>(R.id.iv_new_people_icon),
            R.mipmap.ic_launcher_main, R.mipmap.ic_launcher_main)
        findViewById<TextView>(R.id.tv_new_people_title).text = task.title ?: task.description
        findViewById<TextView>(R.id.tv_new_people_desc).text = task.description
        // A positive cash amount picks the cash wording. For example, needSeconds 60 with cash 0.3
        // formats new_people_terms_cash with 60 and 0.3; otherwise the task's coins are shown.
        findViewById<TextView>(R.id.tv_new_people_terms).text = if (cash > 0) {
            activity.getString(R.string.new_people_terms_cash, needSeconds, cash)
        } else {
            activity.getString(R.string.task_terms, needSeconds, task.coin)
        }
        refreshButton()
    }

    /** The Coral SDK's download of a Coral task; null ends it. */
    fun getDownloadProcess(process: DownloadProcess?) {
        // Ignored for non-Coral tasks. A null process also clears pkg.
        if (task?.isShCpd != true) return
        this.process = process
        pkg = process?.packageName
        // A download that was still running falls back to ready. An installing or installed state
        // is left as it is.
        if (process == null && state == STATE_DOWNLOADING) {
            state = STATE_READY
            refreshButton()
        }
    }

    fun onGdtDownloadStart() {
        // Counts only once the SDK's process is known. It marks the download as running from
        // whatever state the dialog was in.
        if (task?.isShCpd != true || process == null) return
        state = STATE_DOWNLOADING
        refreshButton()
    }

    fun onGdtDownloaded(path: String?) {
        if (task?.isShCpd != true || process == null || path == null) return
        state = STATE_INSTALLING
        refreshButton()
    }

    fun onGdtInstalled() {
        // The process is checked first, so without one nothing is reported or changed.
        val packageName = process?.packageName ?: return
        if (task?.isShCpd != true) return
        onInstalled(packageName)
    }

    fun onGdtActive() {
        if (task?.isShCpd != true) return
        // Only refreshes the label; the state stays as it is.
        refreshButton()
    }

    /** The host is back in front: after the app was opened, its use decides the reward. */
    fun activityResume() {
        val current = task ?: return
        val packageName = pkg ?: return
        // Use is measured only after the button launched the app (played) and while the dialog is
        // still showing.
        if (state != STATE_PLAYED || !isShowing) return
        val seconds = AppUsageUtils.getForegroundSeconds(activity, packageName)
        // For example, needSeconds 60 against 45 seconds of use shows a toast with 15 and keeps
        // the dialog open, so the next resume checks again.
        if (seconds < needSeconds) {
            ToastUtils.show(activity.getString(R.string.new_people_not_enough, needSeconds - seconds))
            return
        }
        if (current.isShCpd) {
            process?.reportAppActivated()
        } else {
            current.trackerBean?.let { cpdHelper?.reportTracker(it, "SYD_CMT_IMP_ACTIVATION") }
        }
        // The dialog closes before the host hears of the reward.
        dismiss()
        onTryPlayCallback?.onGetReward(current.isShCpd, current.coin, extraId)
    }

    private fun onButton() {
        val current = task ?: return
        when (state) {
            STATE_READY -> {
                // A Coral task downloads from the SDK's URL and any other task from its app_url.
                // Both a URL and a package are needed.
                val url = if (current.isShCpd) process?.downloadUrl else current.app_url
                if (url == null || pkg == null) {
                    ToastUtils.show(activity.getString(R.string.new_people_unavailable))
                    return
                }
                current.trackerBean?.let { cpdHelper?.reportTracker(it, "SYD_CMT_IMP_CLICK") }
                // The watcher starts before the download so the install cannot be missed. The
                // state stays ready until the manager calls onDownloadStart.
                installWatcher.start()
                DownloadApkManager.getInstance().addListener(this)
                DownloadApkManager.getInstance().startDownload(activity, url, pkg)
            }
            STATE_INSTALLED, STATE_PLAYED -> {
                // Each tap launches the app again and marks the task as played, which is what
                // activityResume waits for.
                state = STATE_PLAYED
                AppUsageUtils.launchApp(activity, pkg!!)
            }
        }
    }

    /**
     * Reached from installWatcher for any task and from onGdtInstalled for Coral tasks. It stops
     * the watcher and reports the install once.
     */
    private fun onInstalled(packageName: String) {
        val current = task ?: return
        pkg = packageName
        state = STATE_INSTALLED
        installWatcher.stop()
        if (current.isShCpd) {
            process?.reportInstallSuccess(false)
        } else {
            current.trackerBean?.let { cpdHelper?.reportTracker(it, "SYD_CMT_IMP_INSTALL_FINISH") }
        }
        refreshButton()
    }

    private fun refreshButton() {
        // Ready falls through to the download label. The installed and played states both offer to
        // play for needSeconds.
        button.text = when (state) {
            STATE_DOWNLOADING -> activity.getString(R.string.new_people_downloading)
            STATE_INSTALLING -> activity.getString(R.string.new_people_installing)
            STATE_INSTALLED, STATE_PLAYED -> activity.getString(R.string.new_people_play, needSeconds)
            else -> activity.getString(R.string.task_download)
        }
    }

    override fun onDownloadStart() {
        // A start counts only from ready while the dialog is showing.
        if (state != STATE_READY || !isShowing) return
        state = STATE_DOWNLOADING
        task?.let {
            if (it.isShCpd) {
                process?.reportDownloadStart(false)
            } else {
                it.trackerBean?.let { tracker -> cpdHelper?.reportTracker(tracker, "SYD_CMT_IMP_DOWNLOAD_START") }
            }
        }
        refreshButton()
    }

    override fun onDownloadSuccess(path: String) {
        // Success and failure count only while a download is running. Success moves the task on to
        // installing.
        if (state != STATE_DOWNLOADING) return
        state = STATE_INSTALLING
        task?.let {
            if (it.isShCpd) {
                process?.reportDownloadSuccess(path, false)
            } else {
                it.trackerBean?.let { tracker -> cpdHelper?.reportTracker(tracker, "SYD_CMT_IMP_DOWNLOAD_SUCCESS") }
            }
        }
        refreshButton()
    }

    /**
     * Pausing and resuming leave the state and the label unchanged.
     */
    override fun onDownloadPause() {
    }

    override fun onDownloadResume() {
    }

    override fun onDownloadFail(msg: String?) {
        if (state != STATE_DOWNLOADING) return
        state = STATE_READY
        ToastUtils.show(activity.getString(R.string.new_people_download_failed))
        refreshButton()
    }

    override fun onDownloadCancel() {
        // A cancelled download is handled exactly like a failed one: back to ready with the
        // failure toast.
        onDownloadFail(null)
    }

    override fun onInstallPrepare() {
        // Reported only for non-Coral tasks that are installing. Coral tasks have no such report.
        if (state != STATE_INSTALLING || task?.isShCpd == true) return
        task?.trackerBean?.let { cpdHelper?.reportTracker(it, "SYD_CMT_IMP_INSTALL_START") }
    }

    override fun dismiss() {
        super.dismiss()
        // Stops watching on every close, so an install that finishes after the dialog is gone is
        // not taken.
        installWatcher.stop()
    }

    /**
     * The order matters only as names; the code compares the states for equality, never by size.
     */
    private companion object {
        const val STATE_READY = 0
        const val STATE_DOWNLOADING = 1
        const val STATE_INSTALLING = 2
        const val STATE_INSTALLED = 3
        const val STATE_PLAYED = 4
    }
}
