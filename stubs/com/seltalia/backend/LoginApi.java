/*
 * Part of the backend stand-in (see BackendServer): SMS codes, login by mobile, WeChat and binding,
 * and the device upload after login. An SMS code is "sent" by keeping it and printing it in the log.
 */
package com.seltalia.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

final class LoginApi {
    private LoginApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("sendLoginSmsCode", request -> sendCode(store, request));
        server.route("sendVerifyCode", request -> sendCode(store, request));
        server.route("loginByMobile", request -> {
            String mobile = checkCode(store, request);
            Store.User user = store.userByMobile(mobile);
            String device = request.string("device");
            if (user != null && user.device != null && !user.device.equals(device)) {
                throw new BackendServer.ApiError(612, "该手机号已绑定其他账号",
                        Collections.singletonMap("toKeepAnAccount", user.nickName));
            }
            return login(store, user, mobile, device);
        });
        server.route("loginByMobileAndBind", request -> {
            String mobile = checkCode(store, request);
            return login(store, store.userByMobile(mobile), mobile, request.string("device"));
        });
        server.route("loginByWechat", request -> {
            JsonObject wxInfo;
            try {
                wxInfo = JsonParser.parseString(request.string("wxInfo")).getAsJsonObject();
            } catch (RuntimeException e) {
                wxInfo = new JsonObject();
            }
            if (!wxInfo.has("openid")) {
                throw new BackendServer.ApiError(400, "微信授权失败");
            }
            String openid = wxInfo.get("openid").getAsString();
            Store.User user = store.userByOpenid(openid);
            if (user == null) {
                user = store.newUser();
                user.wxOpenid = openid;
                user.nickName = wxInfo.has("nickname") ? wxInfo.get("nickname").getAsString() : "微信用户";
                user.headImgUrl = wxInfo.has("headimgurl") ? wxInfo.get("headimgurl").getAsString() : "";
            }
            user.device = request.string("device");
            return userData(user);
        });
        server.route("uploadDeviceInfo", request -> {
            request.requireUser();
            return null;
        });
    }

    private static Object sendCode(Store store, BackendServer.Request request) throws BackendServer.ApiError {
        String mobile = request.string("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new BackendServer.ApiError(400, "请输入正确的手机号");
        }
        System.out.println("[backend] SMS to " + mobile + ": code " + store.newSmsCode(mobile));
        return null;
    }

    static String checkCode(Store store, BackendServer.Request request) throws BackendServer.ApiError {
        String mobile = request.string("mobile");
        String code = request.string("smsCode");
        if (code.isEmpty() || !code.equals(store.smsCode(mobile))) {
            throw new BackendServer.ApiError(400, "验证码错误");
        }
        return mobile;
    }

    private static Object login(Store store, Store.User user, String mobile, String device) {
        if (user == null) {
            user = store.newUser();
            user.mobile = mobile;
            user.nickName = "用户" + mobile.substring(mobile.length() - 4);
        }
        user.device = device;
        return userData(user);
    }

    /** The reply of a login: the UserBean the app saves. */
    static JsonObject userData(Store.User user) {
        JsonObject consumer = new JsonObject();
        consumer.addProperty("pk_id", user.pk_id);
        consumer.addProperty("mobile", user.mobile);
        consumer.addProperty("nickName", user.nickName);
        consumer.addProperty("headImgUrl", user.headImgUrl);
        consumer.addProperty("wxOpenid", user.wxOpenid);
        consumer.addProperty("isTemp", user.isTemp);
        JsonObject data = new JsonObject();
        data.addProperty("token", user.token);
        data.add("consumer", consumer);
        return data;
    }
}
