package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * Today's walk as the server counts it: the steps and the coins they are worth.
 */
class WalkBean : Serializable {
    /**
     * Both steps and coin default to 0 when the server leaves them out.
     */
    var steps = 0
    var coin = 0
}
