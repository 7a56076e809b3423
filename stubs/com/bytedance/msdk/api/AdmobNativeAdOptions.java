/*
 * Stand-in for the GroMore mediation ad SDK: the AdMob options of a native ad request; kept,
 * unused, since the stand-in has no AdMob network.
 */
package com.bytedance.msdk.api;

public class AdmobNativeAdOptions {
    private int adChoicesPlacement;
    private boolean requestMultipleImages;
    private boolean returnUrlsForImageAssets;

    public AdmobNativeAdOptions setAdChoicesPlacement(int placement) {
        adChoicesPlacement = placement;
        return this;
    }

    public AdmobNativeAdOptions setRequestMultipleImages(boolean multiple) {
        requestMultipleImages = multiple;
        return this;
    }

    public AdmobNativeAdOptions setReturnUrlsForImageAssets(boolean returnUrls) {
        returnUrlsForImageAssets = returnUrls;
        return this;
    }
}
