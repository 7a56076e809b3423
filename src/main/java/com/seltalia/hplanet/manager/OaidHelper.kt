/*
 * Obtains the device OAID through MdidSdkHelper and hands it, or null, to an RxJava Consumer. It
 * also starts the Moku SDK with the user id, OAID, IMEI and fixed title and tab colours. On API 28
 * and up, initOaid answers asynchronously through OaidCallbackListener. Below that level it
 * answers synchronously with null. Exceptions thrown by the consumer are printed, not rethrown.
 */
package com.seltalia.hplanet.manager

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.fendasz.moku.planet.entity.MokuOptions
import com.fendasz.moku.planet.exception.MokuException
import com.fendasz.moku.planet.helper.MokuHelper
import com.fendasz.moku.planet.utils.PhoneInfoUtils
import io.reactivex.functions.Consumer

object OaidHelper {
    fun initOaid(context: Context, consumer: Consumer<String?>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val callback = OaidCallbackListener(consumer)
            val needDebug = true
            MdidSdkHelper.InitSdk(context, needDebug, callback)
        } else {
            // Below API 28 no lookup is attempted, so the consumer receives null at once on the
            // calling thread.
            try {
                consumer.accept(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns without starting anything when UserManager has no user id. A MokuException from
     * startSdk is printed and swallowed, so callers get no sign of failure.
     */
    fun startMokuSdk(context: Context, oaid: String) {
        var userId = UserManager.getInstance().getUserId()
        if (TextUtils.isEmpty(userId)) {
            return
        }
        val options = MokuOptions()
        options.putString("userId", userId)
        options.putString("appId", "YOUR_MOKU_APP_ID")
        options.putString("appSecret", "YOUR_MOKU_APP_SECRET")
        options.putString("oaid", oaid)
        options.putString("imei", PhoneInfoUtils.getInstance().getPhoneImeiNum(context))
        options.putInteger("cutInType", 0)
        options.putString("titleText", "蘑菇星球")
        options.putString("titleColor", "#AEC7B1")
        options.putString("statusBarColor", "#AEC7B1")
        options.putString("tabIndicatorColor", "#AEC7B1")
        options.putString("titleBackColor", "#ffffff")
        options.putString("titleTextColor", "#ffffff")
        options.putString("tabTextColor", "#D2E5CF")
        options.putString("tabSelectedTextColor", "#AEC7B1")
        options.putString("tabBackgroundColor", "#ffffff")
        try {
            MokuHelper.startSdk(context, options)
        } catch (e: MokuException) {
            e.printStackTrace()
        }
    }

    /**
     * Delivers the OAID only when the supplier is non-null and reports isSupported; every other
     * case, including a null supplier, delivers null. The isSupport argument is not consulted.
     */
    class OaidCallbackListener internal constructor(private val mConsumer: Consumer<String?>) : IIdentifierListener {
        override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
            supplier?.let {
                if (it.isSupported()) {
                    val oaid = it.getOAID()
                    try {
                        mConsumer.accept(oaid)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    try {
                        mConsumer.accept(null)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } ?: run {
                try {
                    mConsumer.accept(null)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }
}
