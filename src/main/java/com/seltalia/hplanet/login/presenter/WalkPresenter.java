/*
 * Loads the coin balance and the walk info for a WalkView through RequestManager. Each callback
 * first checks isViewDetached, so a detached view is never touched. A non-200 status shows the
 * server message as a toast, while a 200 reply passes the data to the view, with missing coin data
 * shown as 0. Only loadCoinBalance shows the loading indicator, but both methods hide it in
 * onFinish and in onFailure.
 */
package com.seltalia.hplanet.login.presenter;

import com.google.gson.JsonObject;
import com.seltalia.hplanet.login.view.WalkView;
import com.seltalia.hplanet.manager.RequestManager;
import com.seltalia.hplanet.mvp.model.BaseResponse;
import com.seltalia.hplanet.mvp.model.WalkBean;
import com.seltalia.library.net.neterror.BaseSubscriber;
import com.seltalia.library.net.neterror.Throwable;

public class WalkPresenter extends BasePresenter<WalkView> {


    public void loadCoinBalance() {
        view.showLoading("加载中...");
        RequestManager.getInstance(application).call(apiService.getCoinBalance(), new BaseSubscriber<BaseResponse<JsonObject>>() {
            @Override
            public void onFinish() {
                if (isViewDetached()) return;
                view.hideLoading();
            }

            @Override
            public void onFailure(Throwable e) {
                if (isViewDetached()) return;
                view.hideLoading();
                view.showToast(e.getMessage());
            }

            @Override
            public void onNext(BaseResponse<JsonObject> response) {
                if (isViewDetached()) return;
                int status = response.getStatus();
                String message = response.getMessage();
                if (status != 200) {
                    //数据请求异常
                    view.showToast(message);
                } else {
                    JsonObject json = response.getData();
                    if (json != null) {
                        // A data object without a coin key makes get return null, so getAsInt
                        // throws inside onNext.
                        view.showCoinBalance(json.get("coin").getAsInt());
                    } else {
                        view.showCoinBalance(0);
                    }
                }
            }
        });
    }

    public void loadWalkInfo() {
        RequestManager.getInstance(application).call(apiService.getWalkInfo(), new BaseSubscriber<BaseResponse<WalkBean>>() {
            @Override
            public void onFinish() {
                if (isViewDetached()) return;
                view.hideLoading();
            }

            @Override
            public void onFailure(Throwable e) {
                if (isViewDetached()) return;
                view.hideLoading();
                view.showToast(e.getMessage());
            }

            @Override
            public void onNext(BaseResponse<WalkBean> response) {
                if (isViewDetached()) return;
                int status = response.getStatus();
                String message = response.getMessage();
                if (status != 200) {
                    //数据请求异常
                    view.showToast(message);
                } else {
                    // The data is passed through unchanged, so showWalkInfo receives null when a
                    // 200 reply carries none.
                    view.showWalkInfo(response.getData());
                }
            }
        });
    }
}
