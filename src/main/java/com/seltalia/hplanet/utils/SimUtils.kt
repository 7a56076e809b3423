package com.seltalia.hplanet.utils

import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

/**
 * SIM slot facts for the device report: whether a slot holds a ready SIM and which carrier issued it.
 */
object SimUtils {

    fun hasSimCard(context: Context, slot: Int): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return false
        // Per-slot state needs API 26. Before it only slot 0 can be read, and other slots count as
        // having no SIM.
        val state = if (Build.VERSION.SDK_INT >= 26) {
            tm.getSimState(slot)
        } else if (slot == 0) {
            tm.simState
        } else {
            TelephonyManager.SIM_STATE_UNKNOWN
        }
        return state == TelephonyManager.SIM_STATE_READY
    }

    /**
     * The carrier of the SIM in the slot by its MCC+MNC, or "unknown" when the code is not one of
     * the three carriers or cannot be read (reading it needs the phone-state permission).
     */
    fun getSimOperator(context: Context, slot: Int): String {
        var code = ""
        try {
            val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val info = sm.getActiveSubscriptionInfoForSimSlotIndex(slot)
            if (info != null) {
                // e.g. MCC 460 and MNC 1 become "46001".
                code = String.format("%03d%02d", info.mcc, info.mnc)
            }
        } catch (e: Exception) {
            // A missing permission or other failure leaves the code empty, which reads as
            // "unknown".
            e.printStackTrace()
        }
        return when (code) {
            "46000", "46002", "46004", "46007", "46008" -> "中国移动"
            "46001", "46006", "46009" -> "中国联通"
            "46003", "46005", "46011" -> "中国电信"
            else -> "unknown"
        }
    }

    fun getNetworkOperatorName(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return ""
        // Empty when there is no telephony service or no name.
        return tm.networkOperatorName ?: ""
    }
}
