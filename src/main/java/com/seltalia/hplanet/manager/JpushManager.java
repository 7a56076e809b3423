package com.seltalia.hplanet.manager;

import cn.jpush.android.api.JPushInterface;

import com.seltalia.hplanet.WenshuApplication;

/**
 * Ties this device's push registration to the logged-in account, so pushes reach the user.
 */
public class JpushManager {
    private static final JpushManager INSTANCE = new JpushManager();

    public static JpushManager getInstance() {
        return INSTANCE;
    }

    public void reportDevice(String userId) {
        // The sequence is always 0, so replies to separate calls cannot be told apart by it.
        JPushInterface.setAlias(WenshuApplication.getContext(), 0, userId);
    }
}
