/*
 * Stand-in for the GroMore mediation ad SDK: the Baidu network's options of an ad request; the
 * stand-in has no Baidu network, so there is nothing to set.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBaiduOption {
    private GMAdSlotBaiduOption() {
    }

    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
