/*
 * Stand-in for the GroMore mediation ad SDK: its screen-size helpers, from the context's display
 * metrics.
 */
package com.bytedance.msdk.adapter.util;

import android.content.Context;

public final class UIUtils {
    private UIUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
