/*
 * Checks the server for a newer app version and drives the update dialog. checkUpdate sends the
 * platform and the current version name, and a 200 reply with upgrades shows a dialog for the
 * first entry, guarded by the static AppSettings.updateDialogShown flag. Depending on the path,
 * the update either opens the download URL with a VIEW intent or binds UpdateService, whose
 * progress listener drives the dialog's progress bar and button. release must be called when done,
 * to cancel a pending request and unbind the service.
 */
package com.seltalia.hplanet.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltalia.hplanet.R;
import com.seltalia.hplanet.WenshuApplication;
import com.seltalia.hplanet.device.AppSettings;
import com.seltalia.hplanet.mvp.model.BaseResponse;
import com.seltalia.hplanet.mvp.model.Version;
import com.seltalia.hplanet.api.ApiService;
import com.seltalia.hplanet.service.UpdateService;
import com.hjq.toast.ToastUtils;
import com.seltalia.library.net.neterror.BaseSubscriber;
import com.seltalia.library.net.neterror.Throwable;

import java.util.HashMap;
import java.util.LinkedList;

import library.base.common.utils.AppUtils;
import library.base.common.utils.ServiceUtils;
import library.base.common.utils.UrlUtils;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class UpdateChecker {

  private WenshuApplication application;
  private Activity activity;
  /**
   * Kept between calls so checkUpdate can skip a new request while the previous dialog is still
   * showing.
   */
  private AlertDialog updateDialog;

  private ApiService apiService;
  private Subscription subscription;

  private String versionName;
  /**
   * Set only after the bound service connects; non-null means release must unbind and the
   * forced-install button can call install.
   */
  private UpdateService updateService;

  /**
   * 释放资源.
   * 在不需要使用的时候必须释放所有资源
   */
  public void release() {
    // Cancels an in-flight version check so its callback cannot reach the activity that is cleared
    // below.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    if (updateService != null) {
      // Unbinds only after the service has connected; unbinding a connection that was never
      // registered throws IllegalArgumentException.
      application.getApplicationContext().unbindService(serviceConnection);
    }
    apiService = null;
    activity = null;
    application = null;
    updateService = null;
    serviceConnection = null;
  }

  public void checkUpdate(Activity activity) {
    if (null == activity) return;
    this.activity = activity;
    application = (WenshuApplication) activity.getApplication();
    versionName = AppUtils.getVersionName(application);
    // A dialog still on screen means the last check has not been answered, so no new request is
    // sent.
    if (updateDialog != null && updateDialog.isShowing()) {
      //如果在升级提示对话框没有关闭的情况下
      return;
    }
    apiService = application.getDataManager();
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("platform", "android");
    map.put("version", versionName);
    subscription = apiService.checkVersion(map)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(application.getScheduler())
        .subscribe(new BaseSubscriber<BaseResponse<Version>>() {


          @Override
          public void onFinish() {

          }

          //新版本检测消息回调结果
          @Override
          public void onNext(BaseResponse<Version> response) {
            // A finishing activity gets no dialog, and the result is dropped.
            if (activity.isFinishing()) return;
            if (response.getStatus() == 200) {
              Version version = response.getData();
              if (version != null) {
                checkUpgrade(version);
              }
            }
          }

          @Override
          public void onFailure(Throwable throwable) {
          }
        });
  }

  /**
   * Bound by performUpdate; on connect it stores the service and routes its progress into
   * progressBar and updateButton, which showUpdateDialog assigns.
   */
  ServiceConnection serviceConnection = new android.content.ServiceConnection(){

    public void onServiceConnected(android.content.ComponentName name,android.os.IBinder service){
      updateService = ((UpdateService.LocalBinder) service).getService();
      updateService.setProgressListener(new UpdateService.ProgressListener() {
        @Override
        public void onProgress(int progress) {
          if (progressBar != null) {
            progressBar.setProgress(progress);
            if (null != updateButton) {
              // At 100 percent it enables the button again, which the forced background path
              // disabled when the download started.
              if (progress == 100) {
                updateButton.setEnabled(true);
              }
            }
          }
        }

        @Override
        public void onFinished() {
          if (null != updateButton) {
            updateButton.setEnabled(true);
            // The label doubles as state: the forced-update click handler compares against it to
            // choose install over download.
            updateButton.setText("立即安装");
          }
        }
      });
    }

    public void onServiceDisconnected(android.content.ComponentName name){

    }

  };
  //判断版本是否为最新的，如果有就自动提示升级。
  private void checkUpgrade(Version version) {
    LinkedList<Version.UpgradesBean> mUpdates = version.getUpgrades();
    // Once a dialog has been shown, this flag blocks another until the optional-update button
    // resets it.
    if (AppSettings.updateDialogShown) {
      return;
    }
    if (mUpdates != null && !mUpdates.isEmpty()) {
      //已经检测有新版本，进行版本更新提示处理...
      showUpdateDialog(mUpdates.getFirst(), version.isForceUpgrade(), true);//更新弹窗
      AppSettings.updateDialogShown = true;
    }
  }

  private void performUpdate(String downloadUrl, boolean isBack) {
    if (null == application || null == activity) return;
    // With isBack false it opens the URL with a VIEW intent; with true it downloads in
    // UpdateService, unless a service with that class name under the app package is already
    // running.
    if (!isBack) {
      Intent i = new Intent();
      i.setAction("android.intent.action.VIEW");
      i.setData(android.net.Uri.parse(downloadUrl));
      activity.startActivity(i);
    } else {
      if(ServiceUtils.isServiceRunning(application,application.getPackageName()+".service.UpdateService")) {
        ToastUtils.show("app正在后台下载，可以在通知栏中查看下载进度");
      }else{
        Context context = application.getApplicationContext();
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("path", downloadUrl);
        intent.putExtra("app_name", "com.seltalia.hplanet");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Binds rather than starts, with BIND_AUTO_CREATE, so the service is created for this
        // connection and reports progress back through serviceConnection.
        context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
        ToastUtils.show("正在后台更新中...");

      }

    }
  }

  Button updateButton;
  ProgressBar progressBar;

  private void showUpdateDialog(Version.UpgradesBean upgradesBean, boolean force, boolean isBack) {

    if (null == activity) return;
    String updatemsg = upgradesBean.getUpdatemsg();
    if (TextUtils.isEmpty(updatemsg)) {
      updatemsg = "请更新至最新版本，以便我们为您提供更良好的体验";
    }
    // Turns literal backslash-n sequences in the server text into real line breaks.
    updatemsg = updatemsg.replace("\\n", "\n");
    // The fixed URL applies only when isBack is false; checkUpgrade passes true, so the server URL
    // is used there.
    String updateUrl = "https://downloads.example/pkg/app.apk";
    if (isBack) {
      updateUrl = upgradesBean.getUrl();
    }
    final String downloadUrl = updateUrl;
    final boolean updateBack = isBack;
    View dialogView = View.inflate(activity, R.layout.view_dialog_update, null);
    updateDialog = new AlertDialog.Builder(activity, R.style.notice_dialog).create();
    updateDialog.setView(dialogView);

    progressBar = dialogView.findViewById(R.id.pb_du_updating);
    TextView descTv = dialogView.findViewById(R.id.tv_du_dialogdetails);
    updateButton = dialogView.findViewById(R.id.btn_du_update);
    ImageView tivDilogKnow = dialogView.findViewById(R.id.iv_dilog_know);
    descTv.setMovementMethod(new ScrollingMovementMethod());
    descTv.setText(updatemsg);

    // Optional update: the button dismisses the dialog, clears the shown flag so later checks can
    // show it again, and starts the update; the close icon only dismisses and leaves the flag set.
    if (!force) {
      updateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            AppSettings.updateDialogShown = false;
          }
          if (UrlUtils.isValidUrl(downloadUrl)) {
            performUpdate(downloadUrl, updateBack);
          } else {
            ToastUtils.show("升级地址有误，请联系管理员！");
          }
        }
      });

      tivDilogKnow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
          }
        }
      });

    } else {//如果强制更新，只显示更新按钮
      // Forced update: the close icon is hidden and back and outside touches are blocked, so the
      // button is the only way forward.
      tivDilogKnow.setVisibility(View.GONE);
      updateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Once onFinished has relabelled the button, a click installs; with no connected service
          // it shows a failure toast and exits the process.
          if (TextUtils.equals(updateButton.getText(),"立即安装")){
            if(updateService != null){
              updateService.install();
            }else{
              ToastUtils.show("安装失败！");
              System.exit(0);
            }
          }else {
            if (UrlUtils.isValidUrl(downloadUrl)) {
              performUpdate(downloadUrl, updateBack);
              if (updateBack) {
                // Disabled to stop repeat downloads; the progress listener enables it again at 100
                // or when the download finishes.
                updateButton.setEnabled(false);
              }
            } else {
              ToastUtils.show("升级地址有误，请联系管理员！");
            }
          }
        }
      });

      updateDialog.setCanceledOnTouchOutside(false);
      updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so the forced dialog cannot be dismissed.
            return true;
          }
          return false;
        }
      });
    }

    updateDialog.show();
  }
}
