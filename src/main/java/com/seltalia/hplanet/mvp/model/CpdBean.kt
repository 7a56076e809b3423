package com.seltalia.hplanet.mvp.model

/**
 * The try-play settings: the seconds an app must be used, the coins of a SYD task, and how many
 * SYD batches to request.
 */
class CpdBean(
    var needSeconds: Int = 0,
    var coinSyd: Int = 0,
    var cpd_SYD: Int = 0
)
