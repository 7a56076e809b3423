/*
 * Part of the backend stand-in (see BackendServer): the rewarded-ad reports. Each shown ad gets a
 * fresh ecpm id; the reward request after it credits the user's coins for its carrier type (the
 * amount the request names, a turntable draw's coins by its key, or the carrier's reward) and
 * answers the new total.
 */
package com.seltalia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AdApi {
    /** The reward of a carrier type whose request names no amount. */
    private static final Map<String, Integer> REWARDS = new HashMap<>();
    private static final int DEFAULT_REWARD = 100;

    static {
        REWARDS.put("CHALLENGE_VEDIO", 100);
        REWARDS.put("HOMEWATER", 50);
        REWARDS.put("CHALLENGE_TURN", 200);
        REWARDS.put("CHALLENGE_CARD", 200);
    }

    private AdApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("getEcpmId", request -> {
            String ecpmId = UUID.randomUUID().toString();
            store.adShows.put(ecpmId, request.body);
            JsonObject data = new JsonObject();
            data.addProperty("ecpmId", ecpmId);
            return data;
        });
        server.route("getCoin", request -> {
            Store.User user = request.requireUser();
            // The tasks and welfare tabs' awards have their own amounts (TasksApi.reward).
            Integer taskAmount = TasksApi.reward(store, user, request);
            int amount = taskAmount != null ? taskAmount : amount(request.body, "coin");
            if (taskAmount == null && amount <= 0) {
                amount = amount(request.body, "waterCoin");
            }
            // A turntable draw's reward is the coins the server chose for the draw of its key.
            String turntableKey = request.string("turntableKey");
            if (taskAmount == null && amount <= 0 && "CHALLENGE_TURN".equals(request.string("carrierType")) && !turntableKey.isEmpty()) {
                amount = TurnApi.creditDraw(store, user, turntableKey);
            }
            if (taskAmount == null && amount <= 0) {
                amount = REWARDS.getOrDefault(request.string("carrierType"), DEFAULT_REWARD);
            }
            user.coin += amount;
            JsonObject data = new JsonObject();
            data.addProperty("coin", user.coin);
            return data;
        });
        server.route("sendActivityLog", request -> {
            request.requireUser().adClicks.add(request.string("carrierType"));
            return null;
        });
        server.route("sendBehaviorLog", request -> {
            request.requireUser().adClicks.add(request.string("carrierType"));
            return null;
        });
        server.route("uploadInfo", request -> {
            request.requireUser().info = request.body;
            return null;
        });
        server.route("uploadExtraInfo", request -> {
            request.requireUser().extraInfo = request.body;
            return null;
        });
        server.route("reportAdScene", request -> {
            store.adScenes.add(request.string("scene"));
            return null;
        });
    }

    private static int amount(JsonObject body, String key) {
        JsonElement value = body.get(key);
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
