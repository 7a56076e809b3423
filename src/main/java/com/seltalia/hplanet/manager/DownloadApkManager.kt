/*
 * Keeps at most one download per package. startDownload records a task in running and either
 * fetches the APK with OkHttp or copies a local file. The result is posted to the main thread,
 * where finish starts the installer or fail moves the task to failed. resume re-runs failed tasks,
 * and release cancels running ones. A result whose task has already left running is dropped.
 */
package com.seltalia.hplanet.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.seltalia.hplanet.WenshuApplication
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.net.URI

/**
 * Downloads an app's APK from its URL (or copies an ad SDK's finished download, a file: URL) into
 * the app's files (apk/<package>.apk) and hands it to the system installer. Listeners hear each
 * step on the main thread. A download that failed is tried again on resume().
 */
class DownloadApkManager private constructor() {

    interface DownloadListener {
        fun onDownloadStart()

        fun onDownloadSuccess(path: String)

        fun onDownloadPause()

        fun onDownloadResume()

        fun onDownloadFail(msg: String?)

        fun onDownloadCancel()

        /** The APK is about to go to the system installer. */
        fun onInstallPrepare()
    }

    /**
     * The context is the application context, kept for finish; call is set only for HTTP
     * downloads, so release can cancel them.
     */
    private class Task(val context: Context, val url: String, val pkg: String) {
        var call: Call? = null
    }

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashSet<DownloadListener>()
    /**
     * Both maps are keyed by package name, and a task sits in at most one of them.
     */
    private val running = HashMap<String, Task>()
    private val failed = HashMap<String, Task>()

    fun addListener(listener: DownloadListener) {
        listeners.add(listener)
    }

    fun startDownload(activity: Activity, url: String?, pkg: String?) {
        // An empty url or pkg fails at once, with no onDownloadStart before it.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkg)) {
            notifyListeners { it.onDownloadFail("no download address") }
            return
        }
        val task = Task(activity.applicationContext, url!!, pkg!!)
        // A second start for a package that is already downloading is ignored and sends no event.
        if (running.containsKey(task.pkg)) return
        failed.remove(task.pkg)
        notifyListeners { it.onDownloadStart() }
        // An APK already on disk is installed straight away without entering running; because of
        // the .part rename below, an existing file is always a complete one.
        if (isApkDownloaded(task.pkg)) {
            finish(task)
            return
        }
        download(task)
    }

    fun isApkDownloaded(pkg: String): Boolean = apkFile(pkg).exists()

    /** Tries again every download that failed. */
    fun resume() {
        // Snapshot, then clear, because download puts each task back into running; each task gets
        // its own onDownloadResume.
        val tasks = failed.values.toList()
        failed.clear()
        for (task in tasks) {
            notifyListeners { it.onDownloadResume() }
            download(task)
        }
    }

    /** Cancels the downloads under way and forgets the listeners. */
    fun release() {
        // Cancelling makes OkHttp call onFailure, and the emptied running map makes fail ignore
        // it, so listeners hear only onDownloadCancel. Failed tasks stay for a later resume.
        val tasks = running.values.toList()
        running.clear()
        for (task in tasks) {
            task.call?.cancel()
            notifyListeners { it.onDownloadCancel() }
        }
        listeners.clear()
    }

    private fun download(task: Task) {
        running[task.pkg] = task
        // An ad SDK's download already on the device (a file: URL) is copied, not fetched.
        if (task.url.startsWith("file:")) {
            try {
                // Runs on the calling thread and overwrites any earlier APK for the package.
                File(URI(task.url)).copyTo(apkFile(task.pkg), true)
                mainHandler.post { if (running.remove(task.pkg) != null) finish(task) }
            } catch (e: IOException) {
                mainHandler.post { fail(task, e.message) }
            }
            return
        }
        val call = client.newCall(Request.Builder().url(task.url).build())
        task.call = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { fail(task, e.message) }
            }

            // Runs on an OkHttp worker thread: the file work happens here, while the maps and
            // listeners are touched only inside the posted blocks.
            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        // A non-2xx reply, such as 404, becomes IOException("HTTP 404") and takes
                        // the fail path.
                        if (!it.isSuccessful) throw IOException("HTTP " + it.code())
                        val file = apkFile(task.pkg)
                        file.parentFile?.mkdirs()
                        // The body is written to apk/<pkg>.apk.part and renamed only once all of
                        // it has arrived, so a cut-off download never passes isApkDownloaded.
                        val part = File(file.path + ".part")
                        part.outputStream().use { out -> it.body()!!.byteStream().copyTo(out) }
                        if (!part.renameTo(file)) throw IOException("cannot keep " + file.path)
                    }
                    mainHandler.post {
                        if (running.remove(task.pkg) != null) finish(task)
                    }
                } catch (e: IOException) {
                    mainHandler.post { fail(task, e.message) }
                }
            }
        })
    }

    private fun fail(task: Task, msg: String?) {
        // Only a task still in running can fail, so a cancelled or finished task reports nothing.
        if (running.remove(task.pkg) == null) return
        failed[task.pkg] = task
        notifyListeners { it.onDownloadFail(msg) }
    }

    private fun finish(task: Task) {
        val file = apkFile(task.pkg)
        notifyListeners { it.onDownloadSuccess(file.path) }
        notifyListeners { it.onInstallPrepare() }
        // getUriForFile needs a FileProvider declared under this authority whose paths include
        // filesDir/apk; otherwise it throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(task.context, task.context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK is needed because the context is not an activity, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        task.context.startActivity(intent)
    }

    private fun apkFile(pkg: String): File {
        val context: Context = WenshuApplication.getContext()
        return File(File(context.filesDir, "apk"), "$pkg.apk")
    }

    private fun notifyListeners(event: (DownloadListener) -> Unit) {
        listeners.toList().forEach(event)
    }

    companion object {
        private val manager by lazy { DownloadApkManager() }

        @JvmStatic
        fun getInstance(): DownloadApkManager = manager
    }
}
