package com.seltalia.tanzhi.bean

/**
 * The ZS download list: apps offered for the new-user download task.
 */
class ZsDowloadsBean(
    var appList: List<ZsDowloadItem>? = null
)
