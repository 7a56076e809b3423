/*
 * Stand-in for the GroMore mediation ad SDK: the verified reward of a watched reward video, with
 * the reward name and amount its slot asked for as custom data.
 */
package com.bytedance.msdk.api.reward;

import java.util.Map;

public class RewardItem {
    private final Map<String, Object> customData;

    public RewardItem(Map<String, Object> customData) {
        this.customData = customData;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
