package com.seltalia.hplanet.mvp.model

import com.tz.sdk.coral.ad.CoralAD

/**
 * One download (try-play) task: an app to download, install and use. isShCpd marks a Coral task
 * (it carries its CoralAD); the others are SYD or ZS tasks with their APK URL. taskType is "1" Coral,
 * "2" SYD, "3" ZS where the loader sets it. state: 0 new, 1 installed, 2 reward to claim, 3 done,
 * 4 used but not long enough. currentPkgName is the package seen installed for the task.
 */
class TzTaskBean(
    var icon: String?,
    var description: String?,
    var title: String?,
    var isShCpd: Boolean = false,
    var coin: Int = 0,
    var state: Int = 0,
    var downLoadPkgName: String? = null,
    var taskType: String = "",
    var currentPkgName: String? = null,
    var aid: String? = null
) {
    /**
     * Not constructor parameters: the loader sets app_url for SYD or ZS tasks after building the
     * bean.
     */
    var app_url: String? = null
    var trackerBean: CpdModelBean.DataBean.MaterialsBean.TrackerBean? = null
    /**
     * Set for Coral tasks (isShCpd). It stays null otherwise.
     */
    var coralAd: CoralAD? = null
}
