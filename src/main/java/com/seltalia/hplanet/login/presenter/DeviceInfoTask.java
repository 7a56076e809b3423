/*
 * First stage of the device report started by AppReporter.reportDeviceInfo. In the background it
 * reads the user apps as JSON into the task value. On the UI thread it fills the shared params map
 * with device identifiers, environment checks and the two gyroscope strings, and adds that JSON as
 * applist. It then hands itself to a new AppListTask, which adds one more key and sends the map.
 */
package com.seltalia.hplanet.login.presenter;

import android.text.TextUtils;

import com.seltalia.hplanet.device.DeviceInfo;
import com.seltalia.hplanet.manager.DeviceIdManager;
import com.seltalia.hplanet.manager.SimulatorChecker;
import com.seltalia.hplanet.WenshuApplication;
import com.seltalia.hplanet.utils.AccessibilityUtils;
import com.seltalia.hplanet.utils.DeviceIdHelper;
import com.seltalia.hplanet.utils.thread.AsyncTaskRunner;
import com.seltalia.hplanet.utils.thread.ThreadTask;

import java.util.HashMap;

class DeviceInfoTask extends ThreadTask<String> {

  final String gyroscopeRandom;
  final String gyroscopeOne;
  final int eventId;
  final AppReporter reporter;

  final DeviceInfo deviceInfo;

  /**
   * Raw map that AppListTask reads through this task and extends before sending, so it must still
   * be mutable and unsent when the second stage runs.
   */
  final HashMap params;

  DeviceInfoTask(AppReporter reporter, String initValue, DeviceInfo deviceInfo,
                 HashMap params, int eventId, String gyroscopeOne, String gyroscopeRandom) {
    super(initValue);
    this.reporter = reporter;
    this.deviceInfo = deviceInfo;
    this.params = params;
    this.eventId = eventId;
    this.gyroscopeOne = gyroscopeOne;
    this.gyroscopeRandom = gyroscopeRandom;
  }

  @Override
  public void doInIOThread() {
    setT(deviceInfo.getUserAppsJson());
  }

  @Override
  public void doInUIThread() {
    String mac = deviceInfo.getMacAddress();
    // mac is added only when non-empty, in a colon-free form and in the original form; for example
    // "aa:bb:cc:dd:ee:ff" gives mac "aabbccddeeff" and mac1 unchanged.
    if(!TextUtils.isEmpty(mac)){
      String plainMac = mac.replace(":","");
      params.put("mac",plainMac);
      params.put("mac1",mac);
    }

    params.put("androidid", deviceInfo.getAndroidIdWith(null));
    params.put("imei", deviceInfo.getDeviceId2());
    params.put("os", deviceInfo.isHarmonyOs() ? "android-HarmonyOS" : "android");
    params.put("model",deviceInfo.getDeviceDescription());
    params.put("uuid",new DeviceIdHelper().getDeviceUuid());
    params.put("shumeiId",DeviceIdManager.getInstance().getDeviceId());
    params.put("osversion",deviceInfo.getOsVersion());
    params.put("appversion", deviceInfo.getVersionName());
    params.put("applist",getT());
    params.put("eventid",eventId);

    params.put("ischarge", deviceInfo.isCharging());
    params.put("isusbdebug", deviceInfo.isAdbEnabled()); // 检测是否打开adb
    params.put("iswifi", deviceInfo.isWifiConnected());
    params.put("isroot", deviceInfo.getRootStatus());
    params.put("isvpn", deviceInfo.getVpnStatus());
    // Joins the two totals with a literal plus sign, so 4096 and 65536 give "4096+65536".
    params.put("memory", deviceInfo.getTotalMemory()+"+"+deviceInfo.getTotalStorage());
    params.put("operator", deviceInfo.getSimInfo());
    params.put("oaid",WenshuApplication.oaid);

    params.put("isSimulator", SimulatorChecker.INSTANCE.isSimulator());
    params.put("isAccessibility", AccessibilityUtils.isAccessibilityEnabled());

    params.put("gyroscopeOne",gyroscopeOne);
    params.put("gyroscopeRandom",gyroscopeRandom);

    // Runs the second stage only after this map is filled, so the risk check request carries every
    // field set above.
    AsyncTaskRunner.execute(new AppListTask(this,""));
  }
}
