package com.seltalia.tanzhi

import com.seltalia.hplanet.WenshuApplication
import com.seltalia.umeng.UmengReporter

/**
 * The ad funnel's reports, each recorded as one event of the app's analytics wrapper: an ad's
 * events, the result of a load, and the CPD (download task) funnel's events.
 */
class AdReportManager {

    /** The CPD funnel's events of the SYD feed: its request and what follows one of its ads. */
    enum class EventType(val value: Int) {
        /**
         * Values run 1 to 9 in the funnel's order, from request to activation.
         */
        EVENT_TYPE_SYD_CMT_IMP_REQUEST(1),
        EVENT_TYPE_SYD_CMT_IMP_FAIL(2),
        EVENT_TYPE_SYD_CMT_IMP_SHOW(3),
        EVENT_TYPE_SYD_CMT_IMP_CLICK(4),
        EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_START(5),
        EVENT_TYPE_SYD_CMT_IMP_DOWNLOAD_SUCCESS(6),
        EVENT_TYPE_SYD_CMT_IMP_INSTALL_START(7),
        EVENT_TYPE_SYD_CMT_IMP_INSTALL_FINISH(8),
        EVENT_TYPE_SYD_CMT_IMP_ACTIVATION(9)
    }

    /**
     * Static, so screens report without holding an AdReportManager.
     */
    companion object {
        /**
         * One event of one ad: "6" requested, "0" loaded, "1" load failed, "3" shown, "2" clicked,
         * "4" first click, "5" closed, "7" show or video failure.
         */
        fun reportAdEvent(
            adType: String, event: String, adCode: String?, adId: String?, ecpm: String?,
            adSource: String?, time: Long, carrierType: String?, extra: String? = "",
            errCode: String? = "", errMsg: String? = ""
        ) {
            // All fields go into one event string. A null field shows as "null", and the defaults
            // for extra, errCode and errMsg as empty text.
            record(
                "AD_EVENT adType=$adType event=$event carrierType=$carrierType adId=$adId" +
                        " adCode=$adCode ecpm=$ecpm adSource=$adSource time=$time extra=$extra" +
                        " errCode=$errCode errMsg=$errMsg"
            )
        }

        /** The result of a load: success 1 when the ad loaded, 0 with the error code and message. */
        fun reportLoadResult(adType: String, success: Int, code: String?, msg: String?) {
            // success is 1 or 0. On success, code and msg may be null and then read "null".
            record("AD_LOAD adType=$adType success=$success code=$code msg=$msg")
        }

        /** One event of the CPD funnel. */
        fun report(adType: String, time: Long, carrierType: String, eventName: String, eventValue: Int) {
            // eventName and eventValue are recorded as given; nothing checks them against
            // EventType.
            record("CPD_EVENT adType=$adType carrierType=$carrierType event=$eventName value=$eventValue time=$time")
        }

        /**
         * Every report uses the application context, whichever screen sent it.
         */
        private fun record(event: String) {
            UmengReporter.reportEvent(WenshuApplication.getContext(), event)
        }
    }
}
