/*
 * Part of the backend stand-in (see BackendServer): inviting friends. An invited friend's coins
 * not yet paid out are the inviter's dividend, capped at 8000 a day; claiming it credits the
 * coins once a day, and whatever stood above the cap is cleared.
 */
package com.seltalia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;

final class InviteApi {
    static final int DIVIDEND_MAX = 8000;

    private InviteApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("getCashoutChallenge", request -> {
            Store.User user = request.requireUser();
            return Collections.singletonMap("complete", store.invitedBy(user).size());
        });
        server.route("getContribution", request -> {
            Store.User user = request.requireUser();
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (Store.User friend : store.invitedBy(user)) {
                JsonObject item = new JsonObject();
                item.addProperty("nickName", friend.nickName);
                item.addProperty("coin", pending(friend));
                list.add(item);
            }
            // Once claimed, today's dividend is the coins claimed.
            data.addProperty("coin", claimedToday(user) ? user.dividendCoin : dividend(store, user));
            data.addProperty("status", claimedToday(user) ? 0 : 1);
            data.addProperty("need1", 3);
            data.addProperty("cash1", "1元");
            data.addProperty("need2", 10);
            data.addProperty("cash2", "5元");
            data.add("list", list);
            return data;
        });
        server.route("receiveContribution", request -> {
            Store.User user = request.requireUser();
            if (claimedToday(user)) {
                throw new BackendServer.ApiError(400, "今日已领取");
            }
            int coin = dividend(store, user);
            if (coin <= 0) {
                throw new BackendServer.ApiError(400, "暂无可领取的金币");
            }
            for (Store.User friend : store.invitedBy(user)) {
                friend.contributed = friend.coin;
            }
            user.coin += coin;
            user.dividendCoin = coin;
            user.dividendDay = Store.today().toString();
            return Collections.singletonMap("coin", coin);
        });
    }

    private static boolean claimedToday(Store.User user) {
        return Store.today().toString().equals(user.dividendDay);
    }

    private static int pending(Store.User friend) {
        return Math.max(0, friend.coin - friend.contributed);
    }

    private static int dividend(Store store, Store.User user) {
        int coin = 0;
        for (Store.User friend : store.invitedBy(user)) {
            coin += pending(friend);
        }
        return Math.min(coin, DIVIDEND_MAX);
    }
}
