/*
 * Stand-in for the GroMore mediation ad SDK: the callback told when the SDK's config is ready.
 */
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
