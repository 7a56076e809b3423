package com.seltalia.hplanet.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.seltalia.hplanet.WenshuApplication;
import com.seltalia.hplanet.mvp.model.UserBean;

/**
 * The logged-in user and the per-user flags, kept in shared preferences so that a restarted app
 * stays logged in.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static final String KEY_USER = "user";

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return WenshuApplication.getContext().getSharedPreferences("user_info", 0);
    }

    public void saveUser(UserBean user) {
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public UserBean getUser() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, UserBean.class);
    }

    /** Whether an account, a guest's included, is logged in on this device. */
    public boolean hasTempUser() {
        UserBean user = getUser();
        return user != null && !TextUtils.isEmpty(user.getToken());
    }

    public String getToken() {
        UserBean user = getUser();
        return user == null ? "" : user.getToken();
    }

    /** The account id as text, or "" when nobody is logged in. */
    public String getUserId() {
        UserBean user = getUser();
        return user == null ? "" : String.valueOf(user.getConsumer().getPk_id());
    }

    public String getMobile() {
        UserBean user = getUser();
        return user == null ? null : user.getConsumer().getMobile();
    }

    public String getWxOpenid() {
        UserBean user = getUser();
        return user == null ? null : user.getConsumer().getWxOpenid();
    }

    /** The account's WeChat nickname, or "" when it has none. */
    public String getWxName() {
        UserBean user = getUser();
        return user == null || user.getConsumer().getNickName() == null ? "" : user.getConsumer().getNickName();
    }

    /** The account's avatar URL, or "" when it has none. */
    public String getWxHeader() {
        UserBean user = getUser();
        return user == null || user.getConsumer().getHeadImgUrl() == null ? "" : user.getConsumer().getHeadImgUrl();
    }

    private boolean flag(String key) {
        return prefs().getBoolean(key + getUserId(), false);
    }

    private void setFlag(String key, boolean value) {
        prefs().edit().putBoolean(key + getUserId(), value).apply();
    }

    public boolean isTaskCenterGuide() {
        return flag("task_center_guide");
    }

    public void setTaskCenterGuide(boolean shown) {
        setFlag("task_center_guide", shown);
    }

    public boolean isWelfareCenterGuide() {
        return flag("welfare_center_guide");
    }

    public void setWelfareCenterGuide(boolean shown) {
        setFlag("welfare_center_guide", shown);
    }

    public boolean isWelfarePopUpShown() {
        return flag("welfare_pop_up");
    }

    public void setWelfarePopUpShown(boolean shown) {
        setFlag("welfare_pop_up", shown);
    }

    public boolean isFriendsDividendFirstTime() {
        return flag("friends_dividend");
    }

    public void setFriendsDividendFirstTime(boolean shown) {
        setFlag("friends_dividend", shown);
    }
}
