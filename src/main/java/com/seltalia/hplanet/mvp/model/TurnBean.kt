package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The turntable tab's data: draws left (surplus), the tap cooldown (secondsLimit, s), the seconds
 * until the next round (nextTime), the grid of other tasks (bottoms), the apps to download for a
 * reward (downloadBottoms: status 0 to download, 1 installed and the reward can be claimed) and
 * the daily progress toward the card.
 */
class TurnBean : Serializable {
    val surplus = 0
    /**
     * secondsLimit and nextTime are both seconds. nextTime is a Long, e.g. 3600 for a round an
     * hour away.
     */
    val secondsLimit = 0
    val nextTime = 0L
    val titleMsg: String? = null
    /**
     * bottoms defaults to an empty list, but downloadBottoms and progressBar stay nullable and
     * need checks.
     */
    val bottoms: List<BottomsBean> = ArrayList()
    val downloadBottoms: List<DownloadBottomsBean>? = null
    val progressBar: ProgressBarBean? = null

    /** A grid item: toOtherKey "0" more tasks, "1" try-play apps, "2" invite friends. */
    class BottomsBean : Serializable {
        val title: String? = null
        val rewardTitle: String? = null
        /**
         * A string key, so match it against "0", "1" or "2", not against numbers.
         */
        val toOtherKey: String = ""
    }

    class DownloadBottomsBean : Serializable {
        val title: String? = null
        val status = 0
        val key: String = ""
        val pkg: String = ""
        val downloadUrl: String = ""
        val coin = 0
    }

    /** Today's draws against the daily need, the days completed in a row, and the card's state. */
    class ProgressBarBean : Serializable {
        val isShowBar = false
        val todayCompleteVedio = 0
        /**
         * Progress reads todayCompleteVedio out of todayNeedVedio, e.g. 3 of 5 draws.
         */
        val todayNeedVedio = 0
        val completeDay = 0
        val isTodayIsComplete = false
        val isCanToCard = false
    }
}
