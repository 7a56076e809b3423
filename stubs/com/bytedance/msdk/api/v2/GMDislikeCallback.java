/*
 * Stand-in for the GroMore mediation ad SDK: told what the user did with an ad's dislike dialog.
 */
package com.bytedance.msdk.api.v2;

public interface GMDislikeCallback {
    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();

    void onShow();
}
