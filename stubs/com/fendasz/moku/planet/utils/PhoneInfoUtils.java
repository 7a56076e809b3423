/*
 * Stand-in for the Moku task-wall SDK's phone info helper (a vendor service that cannot be had here):
 * the device IMEI from the TelephonyManager, or an empty string where the platform does not give it.
 */
package com.fendasz.moku.planet.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneInfoUtils {
    private static final PhoneInfoUtils INSTANCE = new PhoneInfoUtils();

    private PhoneInfoUtils() {
    }

    public static PhoneInfoUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public String getPhoneImeiNum(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
