package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * Which GroMore ad kinds may load; AdSlotConfig.saveGromoreFlags stores each under GROMORE_LOAD_*.
 */
class GromoreFlagBean : Serializable {
    /**
     * Every kind defaults to true, so a flag the server leaves out lets that ad kind load.
     */
    var isSplash = true
    var isFull = true
    var isHalf = true
    var isVedio = true
    var isExpress = true
}
