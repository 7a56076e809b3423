package com.seltalia.hplanet.ad.download

import com.seltalia.hplanet.mvp.model.TzTaskBean

/**
 * The result of CpdTaskLoader: the one task it found, or onError when no source had one.
 */
interface TaskCallback {
    fun onSuccess(task: TzTaskBean)

    /**
     * Called instead of onSuccess when no source had a task; it carries no reason.
     */
    fun onError()
}
