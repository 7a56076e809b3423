/*
 * Part of the backend stand-in (see BackendServer): the try-play (CPD) download tasks. getCpd gives
 * the settings; the SYD feed (a third party's reply, {code, data.materials}) offers the store's apps
 * with their APK and tracker links on this server; the ZS list offers others. The APK of an app is a
 * small zip made on request. A tracker link is recorded, and an install_finish from a logged-in user
 * puts the app in that user's installed-app tasks (getTaskCpdList) until its use is paid. The
 * award screen's try-play claims are paid here (claim).
 */
package com.seltalia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class CpdApi {
    private static final String[] TRACKER_EVENTS = {
            "show", "clikc", "download_start", "download_finish", "install_start", "install_finish", "activation"
    };

    private CpdApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("getCpd", request -> {
            if (store.cpdDown) {
                throw new BackendServer.ApiError(500, "服务繁忙");
            }
            JsonObject data = new JsonObject();
            data.addProperty("needSeconds", store.cpdNeedSeconds);
            data.addProperty("coinSyd", store.cpdCoinSyd);
            data.addProperty("cpd_SYD", store.cpdSydBatches);
            return data;
        });
        server.route("zsDownloads", request -> {
            JsonArray list = new JsonArray();
            for (String[] app : store.zsApps) {
                JsonObject item = new JsonObject();
                item.addProperty("pkg", app[0]);
                item.addProperty("icon", server.baseUrl() + "icon/" + app[0] + ".png");
                item.addProperty("remark", app[1] + "：" + app[2]);
                item.addProperty("url", server.baseUrl() + "apk/" + app[0] + ".apk");
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("appList", list);
            return data;
        });
        server.route("getTaskCpdList", request -> {
            Store.User user = request.requireUser();
            JsonArray list = new JsonArray();
            for (String pkg : store.cpdInstalls.getOrDefault(user.pk_id, new HashSet<>())) {
                if (user.useAppPaid.contains("use_" + pkg)) {
                    continue;
                }
                String[] app = app(store, pkg);
                JsonObject item = new JsonObject();
                item.addProperty("icon", server.baseUrl() + "icon/" + pkg + ".png");
                item.addProperty("name", app == null ? pkg : app[1]);
                item.addProperty("coin", store.cpdUseCoin);
                item.addProperty("pkg", pkg);
                item.addProperty("aid", "use_" + pkg);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("needSeconds", store.cpdNeedSeconds);
            data.add("list", list);
            return data;
        });
        server.context("/api/getSydAds", exchange -> {
            exchange.getRequestBody().readAllBytes();
            JsonObject reply = new JsonObject();
            synchronized (server) {
                if (store.sydDown) {
                    reply.addProperty("code", 1);
                    reply.addProperty("msg", "no ads");
                } else {
                    reply.addProperty("code", 0);
                    JsonObject data = new JsonObject();
                    data.add("materials", materials(server, store));
                    reply.add("data", data);
                }
            }
            send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.context("/track/", exchange -> {
            String event = exchange.getRequestURI().getPath().substring("/track/".length());
            String pkg = query(exchange, "pkg");
            synchronized (server) {
                store.trackerHits.add(event + " " + pkg);
                Store.User user = store.userByToken(exchange.getRequestHeaders().getFirst("token"));
                if ("install_finish".equals(event) && user != null) {
                    store.cpdInstalls.computeIfAbsent(user.pk_id, id -> new HashSet<>()).add(pkg);
                }
            }
            send(exchange, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.context("/apk/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/apk/".length());
            String pkg = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
            send(exchange, "application/vnd.android.package-archive", apk(pkg));
        });
    }

    /**
     * The my tab's and the withdraw screen's try-play settings: the tasks of each kind the user
     * may still be paid for today, with the store's seconds and coins.
     */
    static JsonObject cpdData(Store store, Store.User user) {
        JsonObject data = new JsonObject();
        data.addProperty("show", true);
        data.addProperty("showMax", 2 * Store.TRY_PLAYS_A_DAY);
        data.addProperty("sur_sh", Store.TRY_PLAYS_A_DAY - user.shPaidToday);
        data.addProperty("sur_syd", Store.TRY_PLAYS_A_DAY - user.sydPaidToday);
        data.add("params_sh", params(store.cpdNeedSeconds, store.cpdCoinSh));
        data.add("params_syd", params(store.cpdNeedSeconds, store.cpdCoinSyd));
        return data;
    }

    static JsonObject params(int needSeconds, int coin) {
        JsonObject params = new JsonObject();
        params.addProperty("needSeconds", needSeconds);
        params.addProperty("coin", coin);
        return params;
    }

    /**
     * A try-play claim's coins (CPD and CPD_SH a Coral task, CPD_SYD a SYD one, CPD_USEAPP the use
     * of an installed app): the store's amounts, within the day's tasks, and each installed app
     * once.
     */
    static int claim(Store store, Store.User user, String carrierType, String aid) throws BackendServer.ApiError {
        if ("CPD_USEAPP".equals(carrierType)) {
            if (!store.cpdInstalls.getOrDefault(user.pk_id, new HashSet<>()).contains(aid.replaceFirst("^use_", ""))) {
                throw new BackendServer.ApiError(400, "任务不存在");
            }
            if (!user.useAppPaid.add(aid)) {
                throw new BackendServer.ApiError(400, "奖励已领取");
            }
            return store.cpdUseCoin;
        }
        boolean sh = !"CPD_SYD".equals(carrierType);
        if ((sh ? user.shPaidToday : user.sydPaidToday) >= Store.TRY_PLAYS_A_DAY) {
            throw new BackendServer.ApiError(400, "今日试玩次数已用完");
        }
        if (sh) {
            user.shPaidToday++;
            return store.cpdCoinSh;
        }
        user.sydPaidToday++;
        return store.cpdCoinSyd;
    }

    private static JsonArray materials(BackendServer server, Store store) {
        JsonArray materials = new JsonArray();
        for (String[] app : store.sydApps) {
            JsonObject material = new JsonObject();
            material.addProperty("title", app[1]);
            material.addProperty("description", app[2]);
            material.addProperty("icons", server.baseUrl() + "icon/" + app[0] + ".png");
            material.addProperty("app_apk_name", app[0]);
            material.addProperty("app_url", server.baseUrl() + "apk/" + app[0] + ".apk");
            JsonObject tracker = new JsonObject();
            for (String event : TRACKER_EVENTS) {
                JsonArray links = new JsonArray();
                links.add(server.baseUrl() + "track/" + event + "?pkg=" + URLEncoder.encode(app[0], StandardCharsets.UTF_8));
                tracker.add(event, links);
            }
            material.add("tracker", tracker);
            materials.add(material);
        }
        return materials;
    }

    private static String[] app(Store store, String pkg) {
        List<String[]> apps = new ArrayList<>(store.sydApps);
        apps.addAll(store.zsApps);
        for (String[] app : apps) {
            if (app[0].equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    /** A small archive standing for the app's APK: one entry naming its package. */
    private static byte[] apk(String pkg) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("package.txt"));
            zip.write(pkg.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
