/*
 * Handles the risk check reply sent by AppListTask. When the reply has status 200 and marks the
 * user as risky, it reports the risk through AppReporter. If a current activity exists, is not
 * finishing, and the reply carries a message, it opens HintActivity with the message, the jump
 * target and the crash flag after a short delay on the main thread. Any exception, such as null
 * data, is printed and swallowed.
 */
package com.seltalia.hplanet.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.seltalia.hplanet.mvp.model.BaseResponse;
import com.seltalia.hplanet.mvp.model.RiskBean;
import com.seltalia.hplanet.ui.activitys.HintActivity;
import com.seltalia.hplanet.utils.ActivityHolder;
import com.seltalia.library.net.neterror.BaseSubscriber;
import com.seltalia.library.net.neterror.Throwable;

class RiskCheckCallback extends BaseSubscriber<BaseResponse<RiskBean>> {
    RiskCheckCallback(AppListTask appListTask) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onNext(BaseResponse<RiskBean> response ) {
        try {
            if (response.getStatus() == 200) {
                if (response.getData().isRiskUser()) {
                    AppReporter.getInstance().reportRisk();
                    final Activity activity = ActivityHolder.getCurrentActivity();
                    if (activity != null && !TextUtils.isEmpty(response.getData().getMsg()) && !activity.isFinishing()) {
                        // Posted 200 ms later on the main looper, so the activity start always
                        // happens on the UI thread whatever thread delivered the reply.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Intent i = new Intent(activity, HintActivity.class);
                            i.putExtra("HINT_TEXT", response.getData().getMsg());
                            i.putExtra("HINT_PAGETYPE", response.getData().getJump());
                            i.putExtra("HINT_FLAG", response.getData().isRiskUserCrash());
                            activity.startActivity(i);
                        }, 200);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable throwable) {

    }
}
