/*
 * Part of the backend stand-in (see BackendServer): the device and risk reports. The risk check
 * decides from what the device sends: an emulator, a rooted device or a device id reported risky
 * before is a risk user.
 */
package com.seltalia.backend;

import com.google.gson.JsonObject;

final class DeviceApi {
    private DeviceApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("checkRiskUser", request -> {
            JsonObject data = new JsonObject();
            boolean simulator = request.body.has("isSimulator") && request.body.get("isSimulator").getAsBoolean();
            boolean rooted = "1".equals(request.string("isroot"));
            boolean reported = store.riskDevices.contains(request.string("uuid"))
                    || store.riskDevices.contains(request.string("shumeiId"));
            data.addProperty("isRiskUser", simulator || rooted || reported);
            data.addProperty("isRiskUserCrash", simulator);
            data.addProperty("jump", "");
            if (simulator) {
                data.addProperty("msg", "检测到您正在使用模拟器，暂时无法使用本应用");
            } else if (rooted) {
                data.addProperty("msg", "检测到您的设备已root，存在安全风险");
            } else if (reported) {
                data.addProperty("msg", "您的设备存在异常，部分功能已受限");
            } else {
                data.addProperty("msg", "");
            }
            return data;
        });
        server.route("reportRisk", request -> {
            store.riskDevices.add(request.string("deviceId"));
            return null;
        });
        server.route("reportAppOpen", request -> {
            request.requireUser().appOpens++;
            return null;
        });
        server.route("reportAppIcon", request -> {
            store.appIcons.put(request.string("pkg"), new String[]{request.string("name"), request.string("icon")});
            return null;
        });
        server.route("reportCarrierValue", request -> {
            request.requireUser().carrierValues.put(request.string("carrierType"), request.string("value"));
            return null;
        });
        // Ad tracker links are fetched with a plain GET; the hit is recorded like any other.
        server.route("requestJson", request -> null);
    }
}
