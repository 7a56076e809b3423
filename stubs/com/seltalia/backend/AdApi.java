/*
 * Part of the backend stand-in (see BackendServer): the rewarded-ad reports. Each shown ad gets a
 * fresh ecpm id; the reward request after it names that id and credits the user's coins once, by
 * the server's amounts (a task's award, a turntable draw's coins by its key, or the carrier type's
 * reward), and answers the new total. The award screen's claims come through the same request.
 */
package com.seltalia.backend;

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
            store.adShows.put(ecpmId, new Store.AdShow(request.user, request.body));
            JsonObject data = new JsonObject();
            data.addProperty("ecpmId", ecpmId);
            return data;
        });
        server.route("getCoin", request -> {
            Store.User user = request.requireUser();
            String carrierType = request.string("carrierType");
            // An ad's reward request names the ecpm id its show was given; each show pays once, and
            // counts as one of the day's videos.
            if (request.body.has("ecpmId")) {
                Store.AdShow show = store.adShows.get(request.string("ecpmId"));
                if (show == null || show.user != user || show.rewarded) {
                    throw new BackendServer.ApiError(400, "广告奖励无效");
                }
                if (user.videoSurplus <= 0) {
                    throw new BackendServer.ApiError(400, "今日视频已看完");
                }
                show.rewarded = true;
                user.videoSurplus--;
            }
            // The tasks' awards have their own amounts (TasksApi.reward); a turntable draw pays the
            // coins the server chose for it; any other reward is the carrier type's, whatever
            // amount the request names.
            Integer amount = TasksApi.reward(store, user, request);
            String turntableKey = request.string("turntableKey");
            if (amount == null && "CHALLENGE_TURN".equals(carrierType) && !turntableKey.isEmpty()) {
                amount = TurnApi.creditDraw(store, user, turntableKey);
            }
            if (amount == null) {
                amount = REWARDS.getOrDefault(carrierType, DEFAULT_REWARD);
            }
            user.addCoin(amount, carrierType);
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
}
