package com.seltalia.hplanet.manager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

import com.seltalia.hplanet.WenshuApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's fingerprint id (sent as "shumeiId"): the same for every install on one device,
 * made from the Android id and the hardware model.
 */
public class DeviceIdManager {
    private static final DeviceIdManager INSTANCE = new DeviceIdManager();

    public static DeviceIdManager getInstance() {
        return INSTANCE;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        String androidId = Settings.Secure.getString(WenshuApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The fields are joined with "|" so their boundaries stay apart, e.g. "abc123|Google|Pixel
        // 6". A null Android id joins as the text "null".
        String source = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
        // nameUUIDFromBytes makes a name-based (MD5) UUID. The same input always gives the same
        // id, so the id lasts as long as the Android id does.
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
