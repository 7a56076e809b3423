/*
 * Sets up shared process state and third-party SDKs for the whole app. attachBaseContext gives
 * each non-main process its own WebView data directory. onCreate then stores the singleton
 * instance, and only the main process goes on to init analytics, toasts, logging and, unless the
 * "loan_permission_flag" config is true, the other SDKs and push. Static accessors expose the
 * instance, a local broadcast manager and process checks, while lazily built members supply a
 * shared Rx scheduler and the ApiService.
 */
package com.seltalia.hplanet;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.hjq.toast.ToastUtils;
import com.seltalia.base.metadata.MetaDataReader;
import com.seltalia.hplanet.api.ApiService;
import com.seltalia.hplanet.manager.ConfigHolder;
import com.seltalia.hplanet.manager.AdSlotConfig;
import com.seltalia.hplanet.manager.PlanetInitHelper;
import com.seltalia.hplanet.manager.DrawWidgetManager;
import com.seltalia.hplanet.manager.DdfunSdkHelper;
import com.seltalia.hplanet.manager.StartupManager;
import com.seltalia.hplanet.utils.ActivityHolder;
import com.seltalia.hplanet.utils.LogUtils;
import com.seltalia.umeng.UmengReporter;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class WenshuApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getContext and getBroadcastManager must only be used after onCreate
     * has run.
     */
    private static WenshuApplication instance;
    private Scheduler scheduler;
    private ApiService dataManager;
    public static String oaid = "";

    private static LocalBroadcastManager broadcastManager;

    /**
     * From Android P on, processes may not share one WebView data directory, so a process named
     * "pkg:remote" gets the suffix "dds_pkg:remote" while the main process, whose name equals the
     * package name, keeps the default. An exception, thrown for example when WebView was already
     * used, is printed and ignored.
     */
    private void initWebViewDataDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(this);
            if (!getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix("dds_" + processName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initLogger() {
        // methodCount(0) drops the stack-trace section and showThreadInfo(false) drops the thread
        // line, so each Logger call prints only the message under this tag.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy
                .newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("mints---network")
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    /**
     * Built lazily from the application instance on first use.
     */
    public static LocalBroadcastManager getBroadcastManager() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(instance);
        }

        return broadcastManager;
    }

    /**
     * Finds the running process whose pid matches this one. Returns null when context is null, the
     * service is missing, nothing matches, or any exception is thrown, including one from a null
     * process list.
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static WenshuApplication getContext() {
        return instance;
    }

    /**
     * FLAG_AUTO_CANCEL makes JPush notifications disappear once the user taps them.
     */
    private void initPush() {
        //jPush
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        //设置通知栏小图标
        builder.statusBarDrawable = R.mipmap.ic_launcher_main;
        //清除通知
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }

    private void initToast() {
        try {
            ToastUtils.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Secondary processes are named "package:suffix", so a name without a colon counts as the main
     * process; "pkg:push" gives false, and a null name also gives false.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        return processName != null && !processName.contains(":");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the base context exists for the process-name lookup, which has
        // to happen before any WebView is created.
        super.attachBaseContext(base);
        initWebViewDataDir();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getContext(), used just below for the channel metadata, is not
        // null.
        instance = this;
        // ActivityHolder is initialized in every process; the block below runs only in the main
        // one.
        ActivityHolder.init(this);
// 仅在主进程中初始化
        if (isMainProcess(this)) {
            UmengReporter.Companion.preInit(this, MetaDataReader.INSTANCE.readMetaData(getContext(), "CHANNEL_NAME"));
            initToast();
            initLogger();
            initThirdParty();
        }
    }

    public Scheduler getScheduler() {
        if (scheduler == null) {
            // Built once per application object on a fixed pool of 10 threads that all callers
            // share.
            scheduler = Schedulers.from(Executors.newFixedThreadPool(10));
        }
        return scheduler;
    }


    /**
     * Only receivers registered for "package.exit" on the local broadcast manager in this process
     * get the intent; System.gc() is just a hint to the runtime.
     */
    public void sendExitBroadcast() {
        Intent intent = new Intent();
        intent.setAction("package.exit");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        getBroadcastManager().sendBroadcast(intent);
        System.gc();
    }

    public ApiService getDataManager() {
        if (dataManager == null) {
            dataManager = ApiService.Companion.create();
        }
        return dataManager;
    }

    public void initThirdParty() {
        LogUtils.debug("SplashPresenter222", "thirdConfig  before");
        // The flag defaults to true, so when it is absent or true the method returns before any
        // SDK below starts. Only an explicit false runs the full Umeng init, the SDK helpers and
        // push setup, in this order.
        if (ConfigHolder.getInstance().getBoolean("loan_permission_flag", true)) {
            return;
        }
        LogUtils.debug("SplashPresenter222", "thirdConfig  after");
        UmengReporter.Companion.init(this, MetaDataReader.INSTANCE.readMetaData(getContext(), "CHANNEL_NAME"));
        DdfunSdkHelper.INSTANCE.init(this);
        AdSlotConfig.INSTANCE.init(this);
        PlanetInitHelper.INSTANCE.init(this);
        StartupManager.INSTANCE.init();
        initPush();
        DrawWidgetManager.getInstance().init(this);
    }
}
