package com.seltalia.hplanet.mvp.model;

import java.io.Serializable;

/**
 * The server's ad settings for this user: the reward videos left today per network, the
 * full-screen skip toasts, the ad rates, the GroMore app id, slot codes and load flags, the scene
 * flags and the seconds before a click shows.
 */
public class UserTaskMsgBean implements Serializable {

    private VedioRulesBean vedioRules;
    private boolean fullToastFlag;
    private boolean fullToastFlagCity;
    private int vedioRateInVedioAndFull;
    private int cashOutInsertScreenRate;
    private String gromoreAppid;
    private GroAdcodeBean gromoreAdcodes;
    private GromoreFlagBean gromoreFlagBean;
    private boolean sceneFlag;
    private boolean allSceneFlag;
    private int showClickSeconds;

    public VedioRulesBean getVedioRules() {
        return vedioRules;
    }

    public void setVedioRules(VedioRulesBean vedioRules) {
        this.vedioRules = vedioRules;
    }

    public boolean isFullToastFlag() {
        return fullToastFlag;
    }

    public void setFullToastFlag(boolean fullToastFlag) {
        this.fullToastFlag = fullToastFlag;
    }

    public boolean isFullToastFlagCity() {
        return fullToastFlagCity;
    }

    public void setFullToastFlagCity(boolean fullToastFlagCity) {
        this.fullToastFlagCity = fullToastFlagCity;
    }

    public int getVedioRateInVedioAndFull() {
        return vedioRateInVedioAndFull;
    }

    public void setVedioRateInVedioAndFull(int vedioRateInVedioAndFull) {
        this.vedioRateInVedioAndFull = vedioRateInVedioAndFull;
    }

    public int getCashOutInsertScreenRate() {
        return cashOutInsertScreenRate;
    }

    public void setCashOutInsertScreenRate(int cashOutInsertScreenRate) {
        this.cashOutInsertScreenRate = cashOutInsertScreenRate;
    }

    public String getGromoreAppid() {
        return gromoreAppid;
    }

    public void setGromoreAppid(String gromoreAppid) {
        this.gromoreAppid = gromoreAppid;
    }

    public GroAdcodeBean getGromoreAdcodes() {
        return gromoreAdcodes;
    }

    public void setGromoreAdcodes(GroAdcodeBean gromoreAdcodes) {
        this.gromoreAdcodes = gromoreAdcodes;
    }

    public GromoreFlagBean getGromoreFlagBean() {
        return gromoreFlagBean;
    }

    public void setGromoreFlagBean(GromoreFlagBean gromoreFlagBean) {
        this.gromoreFlagBean = gromoreFlagBean;
    }

    public boolean isSceneFlag() {
        return sceneFlag;
    }

    public void setSceneFlag(boolean sceneFlag) {
        this.sceneFlag = sceneFlag;
    }

    public boolean isAllSceneFlag() {
        return allSceneFlag;
    }

    public void setAllSceneFlag(boolean allSceneFlag) {
        this.allSceneFlag = allSceneFlag;
    }

    public int getShowClickSeconds() {
        return showClickSeconds;
    }

    public void setShowClickSeconds(int showClickSeconds) {
        this.showClickSeconds = showClickSeconds;
    }

    /** The reward-video rules, one entry per ad network (the JSON keys are the network names). */
    public static class VedioRulesBean implements Serializable {
        private VedioRuleBean GROMORE_VEDIO;

        public VedioRuleBean getGROMORE_VEDIO() {
            return GROMORE_VEDIO;
        }

        public void setGROMORE_VEDIO(VedioRuleBean GROMORE_VEDIO) {
            this.GROMORE_VEDIO = GROMORE_VEDIO;
        }
    }

    public static class VedioRuleBean implements Serializable {
        /** The reward videos left today. */
        private int surplus;

        public int getSurplus() {
            return surplus;
        }

        public void setSurplus(int surplus) {
            this.surplus = surplus;
        }
    }
}
