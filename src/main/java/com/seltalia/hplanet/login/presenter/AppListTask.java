/*
 * Second stage of the device report: in the background it reads the non-system apps as JSON, then
 * on the UI thread adds that list to the params map filled by DeviceInfoTask and sends the risk
 * check, whose reply goes to RiskCheckCallback.
 */
package com.seltalia.hplanet.login.presenter;

import com.seltalia.hplanet.manager.RequestManager;
import com.seltalia.hplanet.utils.thread.ThreadTask;

class AppListTask extends ThreadTask<String> {

  final DeviceInfoTask deviceInfoTask;

  AppListTask(DeviceInfoTask deviceInfoTask,String initValue) {
    super(initValue);
    this.deviceInfoTask = deviceInfoTask;
  }

  @Override
  public void doInIOThread() {
    setT(deviceInfoTask.deviceInfo.getNonSystemAppsJson());
  }

  @Override
  public void doInUIThread() {
    deviceInfoTask.params.put("appRunningPkgList",getT());
    RequestManager.getInstance(deviceInfoTask.reporter.application).call(deviceInfoTask.reporter.apiService.checkRiskUser(deviceInfoTask.params), new RiskCheckCallback(this));
  }
}
