/*
 * Keeps ad slot ids, the ad app id and a few ad rates in ConfigHolder storage, and hands them out
 * through getters. Every slot id has two keys, one with a NEW_ prefix and one without, and
 * isUseNewId picks which set the getters read. saveAdConfig stores the app id before the slot
 * codes, so saveAdCodes sees the new app id when it decides whether to switch sets. Each getter
 * falls back to its built-in default when storage returns null.
 */
package com.seltalia.hplanet.manager

import android.app.Application
import android.text.TextUtils
import com.seltalia.hplanet.device.AppSettings
import com.seltalia.hplanet.mvp.model.GroAdcodeBean
import com.seltalia.hplanet.mvp.model.GromoreFlagBean

object AdSlotConfig {
    /** Gro 聚合广告位 */
    fun getVideoId(): String = if (isUseNewId()) ConfigHolder.getInstance().getString("NEW_IN_MONEY_VIDEO_ID", "948016863") ?: "948016863"
    else ConfigHolder.getInstance().getString("IN_MONEY_VIDEO_ID", "948016863") ?: "948016863"

    fun getSplashId(): String = if (isUseNewId()) ConfigHolder.getInstance().getString("NEW_IN_MONEY_SPLASH_ID", "887710217") ?: "887710217"
    else ConfigHolder.getInstance().getString("IN_MONEY_SPLASH_ID", "887710217") ?: "887710217"

    fun getExpressId(): String = if (isUseNewId()) ConfigHolder.getInstance().getString("NEW_IN_MONEY_EXPRESS_ID", "948016860") ?: "948016860"
    else ConfigHolder.getInstance().getString("IN_MONEY_EXPRESS_ID", "948016860") ?: "948016860"

    fun getFullId(): String = if (isUseNewId()) ConfigHolder.getInstance().getString("NEW_IN_COMMON_FULL_ID", "948016861") ?: "948016861"
    else ConfigHolder.getInstance().getString("IN_COMMON_FULL_ID", "948016861") ?: "948016861"

    fun getInterstitialId(): String = if (isUseNewId()) ConfigHolder.getInstance().getString("NEW_IN_COMMON_NEW_INTERSTITIALID", "948016859") ?: "948016859"
    else ConfigHolder.getInstance().getString("IN_COMMON_NEW_INTERSTITIALID", "948016859") ?: "948016859"

    /**
     * Stored int with a default of 80 when never written; the setter writes straight to
     * ConfigHolder.
     */
    var videoRateInVideoAndFull: Int
        get() = ConfigHolder.getInstance().getInt("VIDEO_RATE_IN_VIDEO_AND_FULL", 80)
        set(value) {
            ConfigHolder.getInstance().putInt("VIDEO_RATE_IN_VIDEO_AND_FULL", value)
        }

    /**
     * Persisted like videoRateInVideoAndFull, with a default of 50.
     */
    var cashOutInsertRate: Int
        get() = ConfigHolder.getInstance().getInt("CASH_OUT_INSERTSCREEN_RATE", 50)
        set(value) {
            ConfigHolder.getInstance().putInt("CASH_OUT_INSERTSCREEN_RATE", value)
        }

    fun init(application: Application) {
        AdManager2.init(application)
    }

    /**
     * A null bean skips the writes but still checks the stored flags, which default to true.
     * AppSettings.videoSurplus is reset to 0 only when both the full and the video flags are
     * false.
     */
    fun saveGromoreFlags(bean: GromoreFlagBean?) {
        if (bean != null) {
            ConfigHolder.getInstance().putBoolean("GROMORE_LOAD_SPLASH", bean.isSplash)
            ConfigHolder.getInstance().putBoolean("GROMORE_LOAD_FULL", bean.isFull)
            ConfigHolder.getInstance().putBoolean("GROMORE_LOAD_HALF", bean.isHalf)
            ConfigHolder.getInstance().putBoolean("GROMORE_LOAD_VEDIO", bean.isVedio)
            ConfigHolder.getInstance().putBoolean("GROMORE_LOAD_EXPRESS", bean.isExpress)
        }
        val gromoreLoadFull = ConfigHolder.getInstance().getBoolean("GROMORE_LOAD_FULL", true)
        val gromoreLoadVedio = ConfigHolder.getInstance().getBoolean("GROMORE_LOAD_VEDIO", true)
        if (!gromoreLoadFull && !gromoreLoadVedio) {
            AppSettings.videoSurplus = 0
        }
    }

    /**
     * Each save helper writes one slot id into either the NEW_ key or the unprefixed key, as
     * isNewId selects. saveAdCodes passes the set that the getters will read afterwards.
     */
    private fun saveFullId(id: String, isNewId: Boolean) {
        if (isNewId) {
            ConfigHolder.getInstance().putString("NEW_IN_COMMON_FULL_ID", id)
        } else {
            ConfigHolder.getInstance().putString("IN_COMMON_FULL_ID", id)
        }
    }

    private fun saveInterstitialId(id: String, isNewId: Boolean) {
        if (isNewId) {
            ConfigHolder.getInstance().putString("NEW_IN_COMMON_NEW_INTERSTITIALID", id)
        } else {
            ConfigHolder.getInstance().putString("IN_COMMON_NEW_INTERSTITIALID", id)
        }
    }

    private fun saveExpressId(id: String, isNewId: Boolean) {
        if (isNewId) {
            ConfigHolder.getInstance().putString("NEW_IN_MONEY_EXPRESS_ID", id)
        } else {
            ConfigHolder.getInstance().putString("IN_MONEY_EXPRESS_ID", id)
        }
    }

    private fun saveSplashId(id: String, isNewId: Boolean) {
        if (isNewId) {
            ConfigHolder.getInstance().putString("NEW_IN_MONEY_SPLASH_ID", id)
        } else {
            ConfigHolder.getInstance().putString("IN_MONEY_SPLASH_ID", id)
        }
    }

    private fun saveVideoId(id: String, isNewId: Boolean) {
        if (isNewId) {
            ConfigHolder.getInstance().putString("NEW_IN_MONEY_VIDEO_ID", id)
        } else {
            ConfigHolder.getInstance().putString("IN_MONEY_VIDEO_ID", id)
        }
    }

    private fun saveTtAdId(id: String) {
        ConfigHolder.getInstance().putString("SERVER_TT_AD_ID", id)
    }

    /**
     * Does nothing when the id is null or empty or the bean is null. Otherwise the app id is
     * stored before the codes, so the check in saveAdCodes compares against the new value.
     */
    fun saveAdConfig(id: String?, ad: GroAdcodeBean?) {
        if (TextUtils.isEmpty(id) || ad == null) {
            return
        }
        saveTtAdId(id!!)
        saveAdCodes(ad)
    }

    private fun saveAdCodes(ad: GroAdcodeBean) {
        // Worked case: with IS_USE_NEW_ID unset, isNewId starts true and the getters read NEW_
        // keys. On an app id change, true is stored, isUseNewId turns false and the local flag
        // becomes false, so the codes land in the unprefixed keys that the getters now read.
        var isNewId = isUseNewId()
        // A changed app id switches to the other set of stored slot ids
        if (!TextUtils.equals(AdManager2.appId, getTtAdAppId())) {
            ConfigHolder.getInstance().putBoolean("IS_USE_NEW_ID", isNewId)
            isNewId = !isNewId
        }
        // Only non-empty codes overwrite stored ids; a missing group or an empty code keeps the
        // previous id.
        ad.gromoreAdcodes_main?.let {
            if (!TextUtils.isEmpty(it.groSplash)) {
                saveSplashId(it.groSplash, isNewId)
            }
            if (!TextUtils.isEmpty(it.groVideo)) {
                saveVideoId(it.groVideo, isNewId)
            }
            if (!TextUtils.isEmpty(it.groExpress)) {
                saveExpressId(it.groExpress, isNewId)
            }
        }
        ad.gromoreAdcodes_ordinary?.let {
            if (!TextUtils.isEmpty(it.groNewInterstitial)) {
                saveFullId(it.groNewInterstitial, isNewId)
            }
            if (!TextUtils.isEmpty(it.interstitial_new_key_halfhalf)) {
                saveInterstitialId(it.interstitial_new_key_halfhalf, isNewId)
            }
        }
        ad.newnIterstitialHalfRate?.let {
            val half = it.half
            val full = it.full
        }
    }

    /**
     * Returns the id last saved by saveAdConfig, or the built-in default when none was saved.
     */
    fun getTtAdAppId(): String = ConfigHolder.getInstance().getString("SERVER_TT_AD_ID", "5275607") ?: "5275607"

    /**
     * True while the stored flag is false, which includes the case where the flag was never
     * written.
     */
    fun isUseNewId(): Boolean = !ConfigHolder.getInstance().getBoolean("IS_USE_NEW_ID", false)
}
