/*
 * Stand-in for the GroMore mediation ad SDK: told about a native ad's video; the stand-in's ads
 * have no video, so it is never called.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import com.bytedance.msdk.api.AdError;

public interface GMVideoListener {
    void onVideoError(AdError adError);

    void onVideoCompleted();

    void onVideoPause();

    void onVideoStart();

    void onVideoResume();
}
