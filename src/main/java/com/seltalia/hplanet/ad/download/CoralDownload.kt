package com.seltalia.hplanet.ad.download

import com.seltalia.hplanet.ad.CoralPackageManager
import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.ad.CoralADLoader
import com.tz.sdk.coral.callback.h5.DownloadProcess

/**
 * Loads Coral download ads for the CPD tasks and tells its listener how each load ends, and hands
 * on the SDK's download of the ad the viewer chose. Ads whose app was already installed through
 * Coral (CoralPackageManager) are left out. While paused, the SDK's downloads wait and reach the
 * listener on resume, or one ad's when the user chooses that ad; stop drops the loads not yet
 * answered.
 */
class CoralDownload {

    /**
     * The Coral events; every one has an empty default, so each user overrides what it needs.
     * onDownloadProcessChanged gives the download of the ad the user chose, onDownloadReset ends it.
     */
    interface CoralDownloadListener {
        fun onLoadStart() {}

        fun onLoadSuccess(list: List<CoralAD>?) {}

        fun onLoadFail() {}

        fun onLoadError(msg: String?) {}

        fun onLoadEnd() {}

        fun onLoadCancel() {}

        fun onDownloadProcessChanged(downloadProcess: DownloadProcess?) {}

        fun onDownloadReset() {}
    }

    private var listener: CoralDownloadListener? = null
    private val loader = CoralADLoader()
    /**
     * Keyed by ad, so a newer download of the same ad replaces the held one, and only the latest
     * reaches the listener. Loads with no ad share the null key.
     */
    private val waiting = mutableMapOf<CoralAD?, () -> Unit>()
    private var paused = false
    private var chosen: CoralAD? = null
    /**
     * Bumped by stop and release. Each load captures it, and its callbacks, download updates
     * included, do nothing once it has moved.
     */
    private var generation = 0
    /**
     * Counts the loads not yet answered in this generation. stop only bumps the generation and
     * reports onLoadCancel while this is above zero.
     */
    private var pending = 0

    fun setListener(listener: CoralDownloadListener?) {
        this.listener = listener
    }

    fun load(count: Int, isExpress: Boolean) {
        val loadGeneration = generation
        // The download a load hands over is of its ad (CpdHelper asks one ad a load).
        var loaded: CoralAD? = null
        pending++
        listener?.onLoadStart()
        loader.load(count, isExpress, object : CoralADLoader.Listener {
            override fun onAdLoaded(ads: List<CoralAD>) {
                loaded = ads.firstOrNull()
                deliver(loadGeneration) {
                    val fresh = ads.filter {
                        !CoralPackageManager.getInstance().isPackageInstalled(null, it.title, it.description)
                    }
                    listener?.onLoadSuccess(fresh)
                    listener?.onLoadEnd()
                }
            }

            override fun onAdFailed(message: String) {
                deliver(loadGeneration) {
                    listener?.onLoadError(message)
                    listener?.onLoadFail()
                    listener?.onLoadEnd()
                }
            }

            override fun onDownloadProcess(process: DownloadProcess) {
                if (loadGeneration != generation) return
                // While paused, only the chosen ad's download passes; a load whose ad is null is
                // always held.
                if (paused && (loaded == null || loaded !== chosen)) {
                    waiting[loaded] = { listener?.onDownloadProcessChanged(process) }
                } else {
                    listener?.onDownloadProcessChanged(process)
                }
            }
        })
    }

    private fun deliver(loadGeneration: Int, result: () -> Unit) {
        if (loadGeneration != generation) return
        // Only current answers count down, so an answer arriving after stop or release never
        // drives pending below zero.
        pending--
        result()
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        // Copied and cleared first, so a listener that calls choose or pause while these run does
        // not change the map being walked.
        val downloads = waiting.values.toList()
        waiting.clear()
        downloads.forEach { it() }
    }

    /** The user chose this ad: its download reaches the listener, now or when it comes, pause or not. */
    fun choose(ad: CoralAD?) {
        chosen = ad ?: return
        // A download already held for this ad goes out at once. A null ad returns before the
        // choice changes.
        waiting.remove(ad)?.invoke()
    }

    fun stop() {
        if (pending == 0) return
        generation++
        pending = 0
        waiting.clear()
        listener?.onLoadCancel()
    }

    fun release() {
        // Unlike stop, this always bumps the generation and sends no onLoadCancel, since the
        // listener is dropped.
        generation++
        pending = 0
        waiting.clear()
        listener = null
    }
}
