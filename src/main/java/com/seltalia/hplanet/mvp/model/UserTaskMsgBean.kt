package com.seltalia.hplanet.mvp.model

import java.io.Serializable

/**
 * The user's ad settings from the server: reward videos left today (vedioRules.gromorE_VEDIO),
 * the skip-toast flags, the full-screen rates, the GroMore app id, slot codes and switches, and
 * the scene flags with the click seconds.
 */
class UserTaskMsgBean : Serializable {
    /**
     * Videos left today sit at vedioRules.gromorE_VEDIO.surplus, and either level may be null.
     */
    var vedioRules: VedioRules? = null
    var isFullToastFlag = false
    var isFullToastFlagCity = false
    var vedioRateInVedioAndFull = 0
    var cashOutInsertScreenRate = 0
    var gromoreAppid: String? = null
    var gromoreAdcodes: GroAdcodeBean? = null
    var gromoreFlagBean: GromoreFlagBean? = null
    var isSceneFlag = false
    /**
     * isSceneFlag and isAllSceneFlag are separate switches, and both default to false.
     */
    var isAllSceneFlag = false
    var showClickSeconds = 0

    class VedioRules : Serializable {
        var gromorE_VEDIO: Rule? = null
    }

    class Rule : Serializable {
        var surplus = 0
    }
}
