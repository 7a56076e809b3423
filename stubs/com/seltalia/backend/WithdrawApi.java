/*
 * Part of the backend stand-in (see BackendServer): the withdraw screen. The user's coins with
 * their worth in yuan, and a fixed list of cash units, each paid from the coins (COIN_RATE coins a
 * yuan) or, for the active unit, from the active cash; the new user's "register" unit once only.
 * A withdrawal needs a bound mobile (status 613 asks for one), enough balance and one of the day's
 * WITHDRAWALS_A_DAY; each one is recorded. Also the active-cash progress, the screen's try-play
 * settings (CpdApi.cpdData) and binding a mobile with an SMS code.
 */
package com.seltalia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class WithdrawApi {
    static final int COIN_RATE = 10000;
    static final int WITHDRAWALS_A_DAY = 3;
    /** The active cash a user must gather before the active unit can be withdrawn. */
    static final int ACTIVE_MAX = 10;
    static final String RULE_TEXT = "1.金币按" + COIN_RATE + "金币=1元兑换；\n2.新人专享额度仅可提现一次；\n3.提现需绑定手机号。";

    private WithdrawApi() {
    }

    /** Whether the user has withdrawn the unit. */
    static boolean withdrawn(Store.User user, String unitId) {
        for (Store.Withdrawal done : user.withdrawals) {
            if (done.unitId.equals(unitId)) {
                return true;
            }
        }
        return false;
    }

    /** The withdrawals the user may still make today. */
    static int withdrawalsLeft(Store.User user) {
        int today = 0;
        for (Store.Withdrawal done : user.withdrawals) {
            if (Store.dayOf(done.time).equals(Store.today())) {
                today++;
            }
        }
        return WITHDRAWALS_A_DAY - today;
    }

    /** The units: {unitId, type, cash, coins it costs (0: paid from the active cash), top text}. */
    private static final Object[][] UNITS = {
            {"u_register", "register", 0.3, 3000, "新人专享"},
            {"u_1", "coin", 1.0, 10000, ""},
            {"u_5", "coin", 5.0, 50000, ""},
            {"u_active", "active", (double) ACTIVE_MAX, 0, "现金额度"},
    };

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("getWithdrawInfo", request -> {
            Store.User user = request.requireUser();
            JsonArray list = new JsonArray();
            for (Object[] unit : UNITS) {
                JsonObject item = new JsonObject();
                item.addProperty("unitId", (String) unit[0]);
                item.addProperty("type", (String) unit[1]);
                item.addProperty("cash", (Double) unit[2]);
                item.addProperty("coin", (Integer) unit[3]);
                item.addProperty("carrierType", "NEWCASH_CLICK");
                item.addProperty("topText", (String) unit[4]);
                item.addProperty("bottomText", (Integer) unit[3] > 0 ? unit[3] + "金币" : "现金额度");
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("cash", Math.floor(user.coin * 100.0 / COIN_RATE) / 100);
            data.addProperty("coin", user.coin);
            data.addProperty("coinRate", COIN_RATE);
            data.addProperty("ruleText", RULE_TEXT);
            data.add("list", list);
            return data;
        });
        server.route("getWithdrawActive", request -> {
            Store.User user = request.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("show", user.cash > 0);
            data.addProperty("minTitle", "7天内有效");
            data.addProperty("complete", user.cash);
            data.addProperty("max", ACTIVE_MAX);
            data.addProperty("bottonText", user.cash >= ACTIVE_MAX ? "已满足提现条件"
                    : String.format(Locale.ROOT, "还差%.2f元可提现", ACTIVE_MAX - user.cash));
            return data;
        });
        server.route("getWithdrawCpd", request -> CpdApi.cpdData(store, request.requireUser()));
        server.route("withdraw", request -> {
            Store.User user = request.requireUser();
            Object[] unit = null;
            for (Object[] candidate : UNITS) {
                if (candidate[0].equals(request.string("unitId"))) {
                    unit = candidate;
                }
            }
            if (unit == null) {
                throw new BackendServer.ApiError(400, "提现额度不存在");
            }
            if (user.mobile == null || user.mobile.isEmpty()) {
                throw new BackendServer.ApiError(613, "请先绑定手机号");
            }
            if ("register".equals(unit[1]) && withdrawn(user, (String) unit[0])) {
                throw new BackendServer.ApiError(400, "新人专享额度仅可提现一次");
            }
            if (withdrawalsLeft(user) <= 0) {
                throw new BackendServer.ApiError(400, "今日提现次数已用完");
            }
            double cash = (Double) unit[2];
            int coins = (Integer) unit[3];
            if (coins > 0) {
                if (user.coin < coins) {
                    throw new BackendServer.ApiError(400, "金币不足，无法提现");
                }
                user.coin -= coins;
            } else {
                if (user.cash < cash) {
                    throw new BackendServer.ApiError(400, "现金额度不足，无法提现");
                }
                user.cash -= cash;
            }
            Store.Withdrawal withdrawal = new Store.Withdrawal();
            withdrawal.unitId = (String) unit[0];
            withdrawal.cash = cash;
            withdrawal.time = Store.now();
            user.withdrawals.add(withdrawal);
            return null;
        });
        server.route("getWithdrawRecord", request -> {
            Store.User user = request.requireUser();
            JsonArray list = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            for (int i = user.withdrawals.size() - 1; i >= 0; i--) {
                Store.Withdrawal withdrawal = user.withdrawals.get(i);
                JsonObject record = new JsonObject();
                record.addProperty("cash", withdrawal.cash);
                record.addProperty("time", format.format(new Date(withdrawal.time)));
                record.addProperty("status", "已到账");
                list.add(record);
            }
            return list;
        });
        server.route("bindMobile", request -> {
            Store.User user = request.requireUser();
            String mobile = LoginApi.checkCode(store, request);
            Store.User other = store.userByMobile(mobile);
            if (other != null && other != user) {
                throw new BackendServer.ApiError(400, "该手机号已绑定其他账号");
            }
            user.mobile = mobile;
            return LoginApi.userData(user);
        });
    }
}
