/*
 * Groups the user's numbers in one Serializable reply: userMsg holds the coin balance, and
 * autoList holds the task rows, each split into a BaseConfigBean for its texts and taskId and an
 * OtherConfigBean for its status, counts and optional app list. Every class is a plain holder with
 * getters and setters; none checks or derives a value, so every list and nested bean stays null
 * until set.
 */
package com.seltalia.hplanet.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's own numbers as the server returns them for the "my" and tasks tabs.
 */
public class MyInfo implements Serializable {

    /**
     * Null until set, so getUserMsg().getCoin() needs a null check first.
     */
    private UserMsgBean userMsg;
    /**
     * May be null or empty; nothing here sorts it, so rows keep the order in which they were set.
     */
    private List<AutoListBean> autoList;

    public UserMsgBean getUserMsg() {
        return userMsg;
    }

    public void setUserMsg(UserMsgBean userMsg) {
        this.userMsg = userMsg;
    }

    public List<AutoListBean> getAutoList() {
        return autoList;
    }

    public void setAutoList(List<AutoListBean> autoList) {
        this.autoList = autoList;
    }

    public static class UserMsgBean implements Serializable {
        /**
         * An int, so the balance is a whole number of coins.
         */
        private int coin;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }

    /**
     * One row of the tasks tab: what it shows (baseConfig, taskId picks its action) and where the
     * user stands (otherConfig; for TO_DOWNLOADS the apps to download in list).
     */
    public static class AutoListBean implements Serializable {
        private BaseConfigBean baseConfig;
        /**
         * Either part of a row may be null; a caller reads both before drawing the row.
         */
        private OtherConfigBean otherConfig;

        public BaseConfigBean getBaseConfig() {
            return baseConfig;
        }

        public void setBaseConfig(BaseConfigBean baseConfig) {
            this.baseConfig = baseConfig;
        }

        public OtherConfigBean getOtherConfig() {
            return otherConfig;
        }

        public void setOtherConfig(OtherConfigBean otherConfig) {
            this.otherConfig = otherConfig;
        }

        public static class BaseConfigBean implements Serializable {
            private String taskId;
            private String title;
            /**
             * Holds the row's text, not an Android Context.
             */
            private String context;
            private String buttonText;
            private String coinText;
            private String runingText;

            public String getTaskId() {
                return taskId;
            }

            public void setTaskId(String taskId) {
                this.taskId = taskId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContext() {
                return context;
            }

            public void setContext(String context) {
                this.context = context;
            }

            public String getButtonText() {
                return buttonText;
            }

            public void setButtonText(String buttonText) {
                this.buttonText = buttonText;
            }

            public String getCoinText() {
                return coinText;
            }

            public void setCoinText(String coinText) {
                this.coinText = coinText;
            }

            public String getRuningText() {
                return runingText;
            }

            public void setRuningText(String runingText) {
                this.runingText = runingText;
            }
        }

        public static class OtherConfigBean implements Serializable {
            private int status;
            private int coin;
            /**
             * complete and max are plain counts; nothing here keeps complete at or below max.
             */
            private int max;
            private int complete;
            /**
             * Null for rows that have no app list, so a caller checks it before iterating.
             */
            private List<StationDrainageBean> list;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getCoin() {
                return coin;
            }

            public void setCoin(int coin) {
                this.coin = coin;
            }

            public int getMax() {
                return max;
            }

            public void setMax(int max) {
                this.max = max;
            }

            public int getComplete() {
                return complete;
            }

            public void setComplete(int complete) {
                this.complete = complete;
            }

            public List<StationDrainageBean> getList() {
                return list;
            }

            public void setList(List<StationDrainageBean> list) {
                this.list = list;
            }
        }
    }
}
