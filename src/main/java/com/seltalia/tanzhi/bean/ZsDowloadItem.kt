package com.seltalia.tanzhi.bean

/**
 * One app of the ZS download list: its package, icon, the line shown for it and its APK URL.
 */
class ZsDowloadItem(
    var pkg: String? = null,
    var icon: String? = null,
    var remark: String? = null,
    var url: String? = null
)
