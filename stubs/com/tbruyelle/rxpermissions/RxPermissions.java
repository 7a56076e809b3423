/*
 * Stand-in for RxPermissions for RxJava 1 (com.tbruyelle.rxpermissions, not served by any registry
 * here): request emits, when subscribed, whether the activity holds every one of the permissions,
 * as the framework decides (the activity's own permission check).
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import rx.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only checks, never asks the user, unlike RxPermissions.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
