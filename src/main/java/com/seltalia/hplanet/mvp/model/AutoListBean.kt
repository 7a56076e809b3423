package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The welfare tab's task list: its rows, the withdrawals left (surplus), and whether the CPD
 * try-play popup is offered.
 */
class AutoListBean : Serializable {
    /**
     * Starts as an empty list, so a reply without rows needs no null check.
     */
    var autoList: MutableList<AutoDataBean> = ArrayList()
    var surplus = 0
    var isShowCPDTip = false
    var cpdParams: CpdParams? = null

    /** One row: its texts, progress, what its button does (toType) and for which carrier type. */
    class AutoDataBean : Serializable {
        var isShowHand = false
        var title: String? = null
        var titleBottom: String? = null
        var buttonText: String? = null
        /**
         * Progress is complete out of max, e.g. 3 of 5.
         */
        var max = 0
        var complete = 0
        var toType: String? = null
        var carrierTypeEnum: String? = null
        var unitId: String? = null
        var taskRewardCoin = 0
        var failTips: String? = null
        var cash: String? = null
        /**
         * Starts as an empty OtherParams rather than null.
         */
        var otherParams: OtherParams = OtherParams()
    }

    /** The try-play popup's task: the seconds to play and its coins. */
    class CpdParams : Serializable {
        var needSeconds = 0
        var coin = 0
    }
}
