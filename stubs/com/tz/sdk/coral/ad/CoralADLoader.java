/*
 * Stand-in for the Coral CPD ad SDK (an ad service that cannot be had here): its ad loader. There is
 * no Coral ad service to ask, so every load ends without ads: the listener hears onAdFailed on the
 * main thread, as it would for a load with no fill.
 */
package com.tz.sdk.coral.ad;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class CoralADLoader {

    public interface Listener {
        void onAdLoaded(List<CoralAD> ads);

        void onAdFailed(String message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Asks for count ads, self-rendered or express. */
    public void load(int count, boolean express, Listener listener) {
        mainHandler.post(() -> listener.onAdFailed("no ad"));
    }
}
