/*
 * Stand-in for the WeChat sign-in service (an outside sign-in service that cannot be had here):
 * "authorizes" at once and hands back the auth payload (wxInfo) the app's server takes: the
 * install's openid, a nickname and an empty avatar URL.
 */
package com.seltalia.wechat;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.UUID;

public final class WechatSignIn {

    public interface Callback {
        void onAuthorized(String wxInfo);
    }

    private WechatSignIn() {
    }

    public static void authorize(Context context, Callback callback) {
        SharedPreferences prefs = context.getSharedPreferences("wechat_sign_in", Context.MODE_PRIVATE);
        String openid = prefs.getString("openid", null);
        if (openid == null) {
            openid = "wx_" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("openid", openid).apply();
        }
        JsonObject info = new JsonObject();
        info.addProperty("openid", openid);
        info.addProperty("nickname", "微信用户");
        info.addProperty("headimgurl", "");
        callback.onAuthorized(info.toString());
    }
}
