package com.seltalia.hplanet.mvp.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The version check's answer: the upgrades newer than the version sent (empty when it is the
 * newest), and whether the upgrade may not be put off.
 */
public class Version implements Serializable {

    /**
     * Null if the reply leaves it out, and empty when the sent version is the newest, so check
     * both.
     */
    private LinkedList<UpgradesBean> upgrades;
    /**
     * When true the upgrade may not be put off. It defaults to false.
     */
    private boolean forceUpgrade;

    public LinkedList<UpgradesBean> getUpgrades() {
        return upgrades;
    }

    public void setUpgrades(LinkedList<UpgradesBean> upgrades) {
        this.upgrades = upgrades;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public static class UpgradesBean implements Serializable {
        private String updatemsg;
        private String url;

        public String getUpdatemsg() {
            return updatemsg;
        }

        public void setUpdatemsg(String updatemsg) {
            this.updatemsg = updatemsg;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
