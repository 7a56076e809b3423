package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The week's sign-in: its days, today's day, the cash a full week earns (topCash), and the
 * button: 0 signing in progress, 1 the week's cash can be withdrawn, 2 withdrawn.
 */
class WeekSignMsgBean : Serializable {
    var buttonText: String? = null
    var topCash: String? = null
    var list: List<DayBean>? = null
    /**
     * Matched against DayBean.day to set today off from the other days.
     */
    var todayDay = 0
    /**
     * A nullable Int, so null means no button state and is not the same as 0 (signing in
     * progress).
     */
    var buttonStatus: Int? = null

    /** One day of the week and whether the user signed in on it. */
    class DayBean : Serializable {
        var day = 0
        var title: String? = null
        var isSign = false
    }
}
