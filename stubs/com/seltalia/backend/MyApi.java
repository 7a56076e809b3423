/*
 * Part of the backend stand-in (see BackendServer): the "my" tab and the screens it opens: the
 * coin record, the promotion tiles, the try-play config, the coin balance and walk numbers, and
 * the version check with the APK it offers. (The user's coins are TasksApi's getMyInfo; guest
 * login and the user's ad settings are TurnApi's tempLogin and getUserTaskMsg.)
 */
package com.seltalia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MyApi {
    /** The promotion tiles: {toUrl, title, url}. */
    private static final String[][] TILES = {
            {"water", "浇水领金币", ""},
            {"walk", "走路赚钱", ""},
            {"eat", "吃饭补贴", ""},
            {"card", "刮刮卡", ""},
            {"TO_SHARE_NEWS", "分享资讯", ""},
            {"TO_QUESTION", "答题赚钱", ""},
            {"TO_GUESSRIDDLES", "猜谜语", ""},
            {"TO_RUISHI", "瑞狮", ""},
            {"web", "活动中心", "https://www.example.com/"},
    };

    private MyApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("getBanner", request -> {
            JsonArray list = new JsonArray();
            for (String[] tile : TILES) {
                JsonObject item = new JsonObject();
                item.addProperty("toUrl", tile[0]);
                item.addProperty("title", tile[1]);
                item.addProperty("url", tile[2]);
                item.addProperty("icon", "");
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.route("getCpdData", request -> CpdApi.cpdData(store, request.requireUser()));
        server.route("getCoinRecord", request -> {
            Store.User user = request.requireUser();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            JsonArray list = new JsonArray();
            for (int i = user.coinRecords.size() - 1; i >= 0; i--) {
                Store.CoinRecord record = user.coinRecords.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("title", record.title);
                item.addProperty("coin", record.coin);
                item.addProperty("time", format.format(new Date(record.time)));
                list.add(item);
            }
            return list;
        });
        server.route("getCoinBalance", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("coin", request.requireUser().coin);
            return data;
        });
        server.route("getWalkInfo", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("steps", request.requireUser().steps);
            return data;
        });
        server.route("checkVersion", request -> {
            JsonObject data = new JsonObject();
            JsonArray upgrades = new JsonArray();
            if (older(request.string("version"), store.latestVersion)) {
                JsonObject upgrade = new JsonObject();
                upgrade.addProperty("updatemsg", "新版本 " + store.latestVersion + "\\n修复已知问题，体验更流畅");
                upgrade.addProperty("url", server.baseUrl() + "update/hplanet-" + store.latestVersion + ".apk");
                upgrades.add(upgrade);
            }
            data.add("upgrades", upgrades);
            data.addProperty("forceUpgrade", store.forceUpgrade);
            return data;
        });
        // The offered APKs: /update/hplanet-<version>.apk.
        server.context("/update/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/update/hplanet-".length());
            byte[] body = apk(name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name);
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Whether version a ("1.2.3") is older than version b. */
    static boolean older(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? number(as[i]) : 0;
            int y = i < bs.length ? number(bs[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A small package file for the version: a zip holding its version name. */
    private static byte[] apk(String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
