/*
 * Stand-in for the GroMore mediation ad SDK: a native ad listener also told how an express
 * (template) ad's render ended.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

public interface GMNativeExpressAdListener extends GMNativeAdListener {
    void onRenderFail(View view, String msg, int code);

    void onRenderSuccess(float width, float height);
}
