/*
 * Sends app, device, ad and risk reports to the server through the inherited application and
 * apiService, mostly as fire-and-forget calls whose callbacks ignore the reply. A few replies
 * write back into shared state: ad-scene reports clear a lazy flag in ConfigHolder, and the ecpm
 * and coin fetches store values in AppSettings static fields. Most calls go through
 * RequestManager, while sendBehaviorLog, fetchCoin and sendActivityLog subscribe directly, running
 * on the application's scheduler and delivering on the Android main thread. reportDeviceInfo
 * starts the DeviceInfoTask, AppListTask and RiskCheckCallback chain.
 */
package com.seltalia.hplanet.login.presenter;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.seltalia.hplanet.WenshuApplication;
import com.seltalia.hplanet.device.AppSettings;
import com.seltalia.hplanet.device.DeviceInfo;
import com.seltalia.hplanet.manager.RequestManager;
import com.seltalia.hplanet.manager.UserManager;
import com.seltalia.hplanet.manager.ConfigHolder;
import com.seltalia.hplanet.mvp.model.BaseResponse;
import com.seltalia.hplanet.utils.DeviceIdHelper;
import com.seltalia.hplanet.utils.LogUtils;
import com.seltalia.hplanet.utils.thread.AsyncTaskRunner;
import com.seltalia.library.net.neterror.BaseSubscriber;
import com.seltalia.library.net.neterror.Throwable;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;

public class AppReporter extends BaseModel {
  private static AppReporter instance;

  /**
   * Lazily creates one shared instance, synchronized so two concurrent first calls cannot create
   * two; a reassignment of application or apiService, as fetchCoin does, is therefore seen by
   * every caller.
   */
  public static synchronized AppReporter getInstance() {
    if (instance == null) {
      instance = new AppReporter();
    }
    return instance;
  }

  /**
   * Posts params and drops the reply; onNext, onFailure and onFinish are all empty, so callers get
   * no signal of success or failure.
   */
  public void uploadInfo(HashMap<String, Object> params){
    RequestManager.getInstance(application)
        .call(apiService.uploadInfo(params), new BaseSubscriber<BaseResponse<Object>>() {
          @Override
          public void onNext(BaseResponse<Object> baseResponse) {

          }

          @Override
          public void onFailure(Throwable e) {

          }

          @Override
          public void onFinish() {

          }
        });
  }


  /**
   * Same fire-and-forget pattern as uploadInfo, sent to the extra-info endpoint.
   */
  public void uploadExtraInfo(HashMap<String, Object> params){
    RequestManager.getInstance(application)
        .call(apiService.uploadExtraInfo(params), new BaseSubscriber<BaseResponse<Object>>() {
          @Override
          public void onNext(BaseResponse<Object> baseResponse) {

          }

          @Override
          public void onFailure(Throwable e) {

          }

          @Override
          public void onFinish() {

          }
        });
  }

  /**
   * Fetches a JsonObject from the given url and discards it, so the request itself is the only
   * effect.
   */
  public void requestJson(String url){
    RequestManager.getInstance(application)
        .call(apiService.getJson(url), new BaseSubscriber<JsonObject>() {

      @Override
      public void onNext(JsonObject response) {

      }

      @Override
      public void onFailure(Throwable e) {

      }

      @Override
      public void onFinish() {

      }
    });
  }

  /**
   * map must hold an Integer under "scene"; when a reply reaches onNext, that scene picks which
   * lazy flag in ConfigHolder is set to false.
   */
  public void reportAdScene(final HashMap<String,Object> map){
    RequestManager.getInstance(application).call(apiService.reportAdScene(map), new BaseSubscriber<BaseResponse<Object>>() {
      @Override
      public void onFinish() {

      }

      @Override
      public void onNext(BaseResponse<Object> response) {
        try {
          // A missing key gives null and throws on intValue, and a non-Integer throws on the cast;
          // both are caught below and no flag changes. Example: scene 2 clears FULL_LAZY, while 5
          // matches no case and changes nothing.
          int scene = ((Integer)map.get("scene")).intValue();
          switch (scene){
            case 0:
              LogUtils.log("AdReportManager", "onNext adType=${开屏} " + " status=${status}");
              ConfigHolder.getInstance().putBoolean("SPLASH_LAZY", false);
              break;
            case 1:
              LogUtils.log("AdReportManager", "onNext adType=${信息流} " + " status=${status}");
              ConfigHolder.getInstance().putBoolean("EXPRESS_LAZY", false);
              break;
            case 2:
              LogUtils.log("AdReportManager", "onNext adType=${全屏} " + " status=${status}");
              ConfigHolder.getInstance().putBoolean("FULL_LAZY", false);
              break;
            case 3:
              LogUtils.log("AdReportManager", "onNext adType=${激励视频} " + " status=${status}");
              ConfigHolder.getInstance().putBoolean("VEDIO_LAZY", false);
              break;
          }
        }catch (Exception e){
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable throwable) {

      }
    });
  }

  /**
   * Reports an app open with no parameters; the reply is ignored.
   */
  public void reportAppOpen(){
    RequestManager.getInstance(application).call(apiService.reportAppOpen(), new BaseSubscriber<BaseResponse<Object>>() {
      @Override
      public void onFinish() {

      }

      @Override
      public void onNext(BaseResponse<Object> response) {

      }

      @Override
      public void onFailure(Throwable throwable) {

      }
    });
  }

  /**
   * On status 200 with data, copies the "ecpmId" string into AppSettings.ecpmId; any other status
   * leaves the previous value in place.
   */
  public void fetchEcpmId(HashMap<String,Object> map){
    RequestManager.getInstance(application).call(apiService.getEcpmId(map), new BaseSubscriber<BaseResponse<JsonObject>>() {

      @Override
      public void onFinish() {

      }

      @Override
      public void onNext(BaseResponse<JsonObject> response) {
        try {
          if (response.getStatus() == 200) {
            JsonObject object = response.getData();
            if (object != null) {
              // A data object without an ecpmId key makes get return null, so getAsString throws
              // and the catch leaves ecpmId unchanged.
              AppSettings.ecpmId = object.get("ecpmId").getAsString();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable throwable) {

      }
    });
  }

  public void sendBehaviorLog(HashMap<String,Object> map){
    // Subscribes to the Rx observable directly instead of going through RequestManager: the
    // request runs on the application's scheduler and the callbacks arrive on the main thread.
    apiService.sendBehaviorLog(map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(application.getScheduler()).subscribe(new BaseSubscriber<BaseResponse<JsonObject>>() {
      @Override
      public void onNext(BaseResponse<JsonObject> response) {
      }

      @Override
      public void onFailure(Throwable e) {
      }

      @Override
      public void onFinish() {

      }
    });
  }

  public void fetchCoin(Activity activity, HashMap<String,Object> map){
    // A null activity skips the request entirely.
    if(activity == null)return;
    // Replaces the singleton's application and apiService with ones taken from this activity, so
    // every later call on the shared instance uses them.
    application = (WenshuApplication)activity.getApplication();
    apiService = application.getDataManager();

    apiService.getCoin(map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(application.getScheduler())
        .subscribe(new BaseSubscriber<BaseResponse<JsonObject>>() {

          @Override
          public void onFinish() {

          }

          @Override
          public void onNext(BaseResponse<JsonObject> response) {
            try {
              if (response.getStatus() == 200) {
                JsonObject object = response.getData();
                if (object != null) {
                  // Sets AppSettings.coin only on status 200 with data; a missing coin key throws
                  // and is swallowed, keeping the old value.
                  AppSettings.coin = object.get("coin").getAsInt();
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(Throwable throwable) {
          }
        });
  }

  public void sendActivityLog(Activity activity, HashMap<String,Object> map){
    // The activity only gates the call; the request is built from map alone and uses the current
    // application and apiService fields.
    if(activity == null)return;
    apiService.sendActivityLog(map).observeOn(AndroidSchedulers.mainThread()).subscribeOn(application.getScheduler())
        .subscribe(new BaseSubscriber<BaseResponse<JsonObject>>() {

          @Override
          public void onFinish() {

          }

          @Override
          public void onNext(BaseResponse<JsonObject> response) {

          }

          @Override
          public void onFailure(Throwable throwable) {
          }
        });
  }
  public void reportRisk(){
    // Builds a risk report from the current user id and the device UUID string; the reply is
    // ignored. RiskCheckCallback calls this when the server flags the user.
    HashMap map = new HashMap();
    map.put("senceType","risk");
    map.put("uid", UserManager.getInstance().getUserId());
    map.put("deviceId",new DeviceIdHelper().getDeviceUuid().toString());

    RequestManager.getInstance(application).call(apiService.reportRisk(map), new BaseSubscriber<BaseResponse<Object>>() {
      @Override
      public void onFinish() {

      }

      @Override
      public void onNext(BaseResponse<Object> response) {

      }

      @Override
      public void onFailure(Throwable throwable) {

      }
    });


  }


  public void reportDeviceInfo(String gyroscopeOne, String gyroscopeRandom, int eventId){
    // Starts the device report chain with an empty params map that both tasks share:
    // DeviceInfoTask fills in device fields, then AppListTask adds the non-system app list and
    // sends the risk check.
    DeviceInfo deviceInfo = DeviceInfo.Companion.getInstance();
    HashMap params = new HashMap();
    DeviceInfoTask task = new DeviceInfoTask(this,"",deviceInfo,params,eventId,gyroscopeOne,gyroscopeRandom);
    AsyncTaskRunner.execute(task);
  }

  public void reportAppIcon(String pkg,String name,String base64){
    // Sends pkg, name and the base64 string under the icon key; the reply is ignored.
    HashMap map = new HashMap<String,Object>();
    map.put("pkg",pkg);
    map.put("name",name);
    map.put("icon",base64);
    RequestManager.getInstance(application).call(apiService.reportAppIcon(map), new BaseSubscriber<BaseResponse<JsonObject>>() {
      @Override
      public void onFinish() {

      }

      @Override
      public void onNext(BaseResponse<JsonObject> response) {

      }

      @Override
      public void onFailure(Throwable throwable) {

      }
    });
  }

  /**
   * 行为检测
   * @param value
   */
  public void reportActivityValue(String value){
    // Sends value tagged with carrier type HIGH_ACTIVITY; only onFinish does anything, and it
    // defers to the base class.
    HashMap hashMap = new HashMap<String,Object>();
    hashMap.put("carrierType", "HIGH_ACTIVITY");
    hashMap.put("value",value);
    RequestManager.getInstance(application).call(apiService.reportCarrierValue(hashMap), new BaseSubscriber<BaseResponse<Object>>() {
      @Override
      public void onFinish() {
        super.onFinish();
      }

      @Override
      public void onNext(BaseResponse<Object> response) {

      }

      @Override
      public void onFailure(Throwable throwable) {

      }
    });

  }

}
