/*
 * Plain holder of nullable fields; every setter is private and the class sets none itself, so
 * values stay null unless written reflectively, such as by a deserializer.
 */
package com.seltalia.hplanet.mvp.model

class Tast1List {
    var buttonText: String? = null
        private set

    var carrierTypeEnum: String? = null
        private set

    var cash: Double? = null
        private set

    var complete: Int? = null
        private set

    var failTips: String? = null
        private set

    var max: Int? = null
        private set

    var title: String? = null
        private set

    var titleBottom: String? = null
        private set

    var toType: String? = null
        private set
}
