/*
 * Stand-in for the JPush push SDK's notification builder: holds the status-bar icon and flags the
 * app sets for its push notifications.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;

    public BasicPushNotificationBuilder(Context context) {
    }
}
