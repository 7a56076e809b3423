/*
 * Stand-in for the GroMore mediation ad SDK: one loaded native ad, with no network and no art.
 * An express ad's render() reports success at the slot's size and gives a plain placeholder view;
 * a self-rendered ad is a large-image ad (mode 3) with a plain-text title and description, no icon
 * and no images. Once its view is on screen the listener hears onAdShow, and a click on the ad's
 * views reaches onAdClick.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.GMDislikeCallback;

import java.util.Collections;
import java.util.List;

public class GMNativeAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String adUnitId;
    private final int number;
    private final boolean express;
    private final int width;
    private final int height;
    private GMNativeAdListener nativeAdListener;
    private GMVideoListener videoListener;
    private GMDislikeCallback dislikeCallback;
    private View expressView;
    private boolean shown;

    GMNativeAd(Context context, String adUnitId, int number, boolean express, int width,
            int height) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.number = number;
        this.express = express;
        this.width = width;
        this.height = height;
    }

    /** The stand-in's ads offer no dislike choices. */
    public boolean hasDislike() {
        return false;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
        dislikeCallback = callback;
    }

    public GMNativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    public void setNativeAdListener(GMNativeAdListener listener) {
        nativeAdListener = listener;
    }

    public GMVideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(GMVideoListener listener) {
        videoListener = listener;
    }

    public void render() {
        if (!express) {
            return;
        }
        expressView = new View(context);
        watch(expressView);
        mainHandler.post(() -> {
            if (nativeAdListener instanceof GMNativeExpressAdListener) {
                ((GMNativeExpressAdListener) nativeAdListener).onRenderSuccess(width, height);
            }
        });
    }

    public View getExpressView() {
        return expressView;
    }

    public boolean isExpressAd() {
        return express;
    }

    public int getAdImageMode() {
        return 3;
    }

    public List<String> getImageList() {
        return Collections.emptyList();
    }

    public String getImageUrl() {
        return null;
    }

    public String getTitle() {
        return "Ad " + adUnitId;
    }

    public String getDescription() {
        return "Native ad " + number;
    }

    public String getSource() {
        return "";
    }

    public String getIconUrl() {
        return null;
    }

    /** 3: the ad opens a page. */
    public int getInteractionType() {
        return 3;
    }

    public String getActionText() {
        return "";
    }

    public void registerView(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            GMViewBinder binder) {
        watch(container);
        for (View view : clickViews) {
            view.setOnClickListener(v -> click());
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> click());
        }
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    public int getAdNetworkPlatformId() {
        return 0;
    }

    private void watch(View view) {
        view.setOnClickListener(v -> click());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown && nativeAdListener != null) {
                    shown = true;
                    nativeAdListener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void click() {
        if (nativeAdListener != null) {
            nativeAdListener.onAdClick();
        }
    }
}
