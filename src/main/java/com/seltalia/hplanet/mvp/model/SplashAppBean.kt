/*
 * Immutable serializable settings; each omitted constructor argument takes the default shown.
 */
package com.seltalia.hplanet.mvp.model

import java.io.Serializable

data class SplashAppBean(val closeNeedInitAppsCount: Int = 12,
                         val openMoney: Boolean = true,
                         val openAll: Boolean = true
) : Serializable
