package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The extra settings a task or a withdraw unit carries: its reward (coins, cash), the seconds an
 * app must be tried (per CPD kind for the new-consumer task), and the seconds left before it can
 * be done again.
 */
class OtherParams : Serializable {
    var coin = 0
    /**
     * cash is a decimal amount, kept apart from the whole-number coin reward.
     */
    var cash = 0.0
    var needSeconds = 0
    /**
     * These three split needSeconds per CPD kind for the new-consumer task.
     */
    var needSecondsZs = 0
    var needSecondsSh = 0
    var needSecondsSyd = 0
    var secondsLimit = 0
}
