package com.seltalia.hplanet.mvp.model;

import java.io.Serializable;

/**
 * The user's own numbers as the server returns them for the "my" and tasks tabs.
 */
public class MyInfo implements Serializable {

    private UserMsgBean userMsg;

    public UserMsgBean getUserMsg() {
        return userMsg;
    }

    public void setUserMsg(UserMsgBean userMsg) {
        this.userMsg = userMsg;
    }

    public static class UserMsgBean implements Serializable {
        private int coin;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }
}
