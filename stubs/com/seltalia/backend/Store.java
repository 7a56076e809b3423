/*
 * Part of the backend stand-in (see BackendServer): the server's in-memory state.
 */
package com.seltalia.backend;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {
    /** A try-play kind's tasks a user may be paid for in a day. */
    public static final int TRY_PLAYS_A_DAY = 2;
    /** Reward videos a user may watch in a day, and the turntable's draws. */
    static final int VIDEOS_A_DAY = 30;
    static final int DRAWS_A_DAY = 20;
    /** What a test has moved the server's clock on by. */
    private static long clockOffset;

    /** The server's clock: the real time, moved on by what a test passed (passTime). */
    public static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public static LocalDate today() {
        return dayOf(now());
    }

    /** The day a time (milliseconds) falls on. */
    static LocalDate dayOf(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Moves the server's clock on, as if that much time had passed. */
    public static void passTime(Duration duration) {
        clockOffset += duration.toMillis();
    }

    /** An account. */
    public static final class User {
        public long pk_id;
        public String token;
        public String mobile;
        public String device;
        public String wxOpenid;
        public String nickName;
        public String headImgUrl;
        public boolean isTemp;
        /** The carrier types of the ads the user first clicked. */
        public final List<String> adClicks = new ArrayList<>();
        public JsonObject info;
        public JsonObject extraInfo;
        public int coin;
        public double cash;
        /** Today's steps. */
        public int steps;
        /** The user's coin credits, oldest first. */
        public final List<CoinRecord> coinRecords = new ArrayList<>();

        /**
         * Starts the day's counts when the day has changed: draws, videos and try-plays. The
         * turntable's run of days goes on only from a day that reached its need.
         */
        void rollDay() {
            LocalDate today = today();
            if (today.toString().equals(day)) {
                return;
            }
            if (!today.minusDays(1).toString().equals(day) || turnToday < TurnApi.TODAY_NEED) {
                turnDays = 0;
            }
            day = today.toString();
            videoSurplus = VIDEOS_A_DAY;
            turnSurplus = DRAWS_A_DAY;
            turnToday = 0;
            shPaidToday = 0;
            sydPaidToday = 0;
        }

        /** Credits the coins and records what they were for. */
        public void addCoin(int amount, String title) {
            coin += amount;
            coinRecords.add(new CoinRecord(title, amount));
        }
        /** The pk_id of the user who invited this one, or 0. */
        public long inviterId;
        /** Of this user's coins, those already paid to the inviter as dividend. */
        public int contributed;
        /** The day (yyyy-MM-dd) this user last claimed the invite dividend, or null. */
        public String dividendDay;
        /** The dividend claimed that day. */
        public int dividendCoin;
        public int appOpens;
        public final Map<String, String> carrierValues = new HashMap<>();
        /** The user's withdrawals, oldest first. */
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        /** The day the per-day counts below belong to. */
        public String day = today().toString();
        /** Reward videos left today. */
        public int videoSurplus = VIDEOS_A_DAY;
        /** The try-play tasks of each kind (Coral's SH and the SYD feed's) paid today. */
        public int shPaidToday;
        public int sydPaidToday;
        /** The installed-app (CPD_USEAPP) tasks paid, by aid. */
        public final Set<String> useAppPaid = new HashSet<>();
        /** The turntable: draws left, draws credited today, days completed in a row, the draws by key. */
        public int turnSurplus = DRAWS_A_DAY;
        public int turnToday;
        public int turnDays;
        public long turnCreditedAt;
        public final Map<String, TurnDraw> turnDraws = new HashMap<>();
        public final Set<String> turnBottomClicks = new HashSet<>();
        public final Set<String> turnInstalls = new HashSet<>();
        public final Set<String> turnPaid = new HashSet<>();
        /** The tasks and welfare tabs. */
        public final TasksApi.State tasks = new TasksApi.State();
    }

    /** One withdrawal: the unit, the amount and when. */
    public static final class Withdrawal {
        public String unitId;
        public double cash;
        public long time;
    }

    /** A turntable draw: the sector the server chose, its coins, and whether they were credited. */
    public static final class TurnDraw {
        public final int sector;
        public final int coin;
        public boolean credited;

        TurnDraw(int sector, int coin) {
            this.sector = sector;
            this.coin = coin;
        }
    }

    /** An ad shown, with its show report: its reward request pays once. */
    public static final class AdShow {
        public final User user;
        public final JsonObject report;
        public boolean rewarded;

        AdShow(User user, JsonObject report) {
            this.user = user;
            this.report = report;
        }
    }

    /** One coin credit. */
    public static final class CoinRecord {
        public final String title;
        public final int coin;
        public final long time = now();

        CoinRecord(String title, int coin) {
            this.title = title;
            this.coin = coin;
        }
    }

    /** The newest app version; an older client's version check is offered it. */
    public String latestVersion = "1.0.0";
    /** Whether the newest version must be installed before the app goes on. */
    public boolean forceUpgrade;
    /** The ads shown, by the ecpm id each was given. */
    public final Map<String, AdShow> adShows = new HashMap<>();
    /** The ad scenes reported. */
    public final List<String> adScenes = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Device ids reported as risky; a check from one of them answers "risk user". */
    public final Set<String> riskDevices = new HashSet<>();
    /** App icons reported by package: {name, icon}. */
    public final Map<String, String[]> appIcons = new HashMap<>();
    /** The latest turntable wins, newest first, for the marquee. */
    public final List<String> turnWins = new ArrayList<>();
    private long nextId = 10001;

    /** The try-play settings: seconds of use asked for, coins of a SYD and a Coral (SH) task, SYD batches. */
    public int cpdNeedSeconds;
    public int cpdCoinSyd;
    public int cpdCoinSh;
    public int cpdSydBatches;
    /** The coins of using an installed try-play app. */
    public int cpdUseCoin;
    /** The SYD try-play feed's apps and the ZS download list's: {package, title, description}. */
    public final List<String[]> sydApps = new ArrayList<>();
    public final List<String[]> zsApps = new ArrayList<>();
    /** When set, the SYD feed answers with an error code. */
    public boolean sydDown;
    /** When set, getCpd answers with status 500. */
    public boolean cpdDown;
    /** The tracker links fetched, as "<event> <package>". */
    public final List<String> trackerHits = new ArrayList<>();
    /** The apps each user installed through a try-play task, by user id. */
    public final Map<Long, Set<String>> cpdInstalls = new HashMap<>();

    public Store() {
        resetCpd();
    }

    private void resetCpd() {
        cpdNeedSeconds = 30;
        cpdCoinSyd = 300;
        cpdCoinSh = 300;
        cpdSydBatches = 1;
        cpdUseCoin = 100;
        sydApps.clear();
        sydApps.add(new String[]{"com.trial.puzzle", "拼图大师", "每天一关，轻松益智"});
        sydApps.add(new String[]{"com.trial.reader", "免费小说", "海量好书免费读"});
        sydApps.add(new String[]{"com.trial.weather", "天天天气", "精准预报每一天"});
        zsApps.clear();
        zsApps.add(new String[]{"com.trial.video", "短视频", "看视频领红包"});
        zsApps.add(new String[]{"com.trial.music", "音乐播放器", "好歌听不停"});
        sydDown = false;
        cpdDown = false;
        trackerHits.clear();
        cpdInstalls.clear();
    }

    void clear() {
        clockOffset = 0;
        adShows.clear();
        adScenes.clear();
        users.clear();
        smsCodes.clear();
        riskDevices.clear();
        appIcons.clear();
        latestVersion = "1.0.0";
        forceUpgrade = false;
        turnWins.clear();
        nextId = 10001;
        resetCpd();
    }

    public User newUser() {
        User user = new User();
        user.pk_id = nextId++;
        user.token = UUID.randomUUID().toString();
        users.add(user);
        return user;
    }

    public User userByToken(String token) {
        for (User user : users) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User user : users) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    public User userByOpenid(String openid) {
        for (User user : users) {
            if (openid.equals(user.wxOpenid)) {
                return user;
            }
        }
        return null;
    }

    /** The users the given one has invited. */
    public List<User> invitedBy(User inviter) {
        List<User> invited = new ArrayList<>();
        for (User user : users) {
            if (user.inviterId == inviter.pk_id) {
                invited.add(user);
            }
        }
        return invited;
    }

    /** Keeps a new six-digit code for the mobile and returns it. */
    public String newSmsCode(String mobile) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** The last code sent to the mobile, or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

}
