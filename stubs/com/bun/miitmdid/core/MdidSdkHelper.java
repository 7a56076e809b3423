/*
 * Stand-in for the MSA OAID SDK (a device-id service that cannot be had here): the OAID is a random
 * UUID made on first use and kept in SharedPreferences, so it stays the same for the install;
 * InitSdk hands the listener a supplier that supports it.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public final class MdidSdkHelper {
    private static final String PREFS = "msa_mdid";
    private static final String KEY_OAID = "oaid";

    private MdidSdkHelper() {
    }

    public static void InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        String oaid = oaid(context.getApplicationContext());
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
    }

    private static synchronized String oaid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = preferences.getString(KEY_OAID, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_OAID, oaid).apply();
        }
        return oaid;
    }
}
