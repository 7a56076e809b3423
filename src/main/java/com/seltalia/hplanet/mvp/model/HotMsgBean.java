/*
 * Carries the server's reply for the tasks tab's hot task as plain data: the outer bean holds one
 * nested hotTask, and both classes are read and written only through getters and setters, with
 * nothing computed or checked here. Both implement Serializable, so the whole reply can be passed
 * between screens in an Intent or Bundle.
 */
package com.seltalia.hplanet.mvp.model;

import java.io.Serializable;

/**
 * The tasks tab's hot task (the lantern card); no hot task means all are done. loadingSeconds is
 * the lantern's wait before its reward can be claimed.
 */
public class HotMsgBean implements Serializable {

    /**
     * Stays null until set, so a caller must check getHotTask() for null before reading any of its
     * fields.
     */
    private hotTask hotTask;

    public hotTask getHotTask() {
        return hotTask;
    }

    public void setHotTask(hotTask hotTask) {
        this.hotTask = hotTask;
    }

    /**
     * Implements Serializable too, because the outer bean's serialized form includes this nested
     * object.
     */
    public static class hotTask implements Serializable {
        private String title;
        private int coin;
        private int max;
        /**
         * Nothing here keeps complete within 0..max; a caller showing progress gets the numbers
         * exactly as they were set.
         */
        private int complete;
        private String bottomText;
        private String hotEnum;
        private long loadingSeconds;
        /**
         * Starts as an empty string rather than null, so the getter returns non-null until a
         * setter passes null.
         */
        private String taskCarrierType = "";
        private String carrierType;
        /**
         * Starts as a fresh OtherParams with every value 0, so getOtherParams().getCoin() reads 0
         * rather than failing before anything is set; setOtherParams(null) gives up that default.
         */
        private OtherParams otherParams = new OtherParams();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getBottomText() {
            return bottomText;
        }

        public void setBottomText(String bottomText) {
            this.bottomText = bottomText;
        }

        public String getHotEnum() {
            return hotEnum;
        }

        public void setHotEnum(String hotEnum) {
            this.hotEnum = hotEnum;
        }

        public long getLoadingSeconds() {
            return loadingSeconds;
        }

        public void setLoadingSeconds(long loadingSeconds) {
            this.loadingSeconds = loadingSeconds;
        }

        public String getTaskCarrierType() {
            return taskCarrierType;
        }

        public void setTaskCarrierType(String taskCarrierType) {
            this.taskCarrierType = taskCarrierType;
        }

        public String getCarrierType() {
            return carrierType;
        }

        public void setCarrierType(String carrierType) {
            this.carrierType = carrierType;
        }

        public OtherParams getOtherParams() {
            return otherParams;
        }

        public void setOtherParams(OtherParams otherParams) {
            this.otherParams = otherParams;
        }
    }
}
