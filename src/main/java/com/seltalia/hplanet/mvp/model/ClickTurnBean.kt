package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * One draw of the turntable as the server decided it: its key travels with the draw's ad and its
 * reward request, which credits the draw's coins.
 */
class ClickTurnBean : Serializable {
    /**
     * Null when the reply leaves it out, so check it before sending the draw's ad or reward
     * request.
     */
    var turntableKey: String? = null
}
