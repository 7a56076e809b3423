/*
 * Stand-in for the Tray preferences library (net.grandcentrix.tray, not served by any registry here):
 * the app's key-value store, kept in the application's SharedPreferences.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // Plain SharedPreferences, unlike Tray's multi-process content provider.
        preferences = context.getApplicationContext().getSharedPreferences("tray_app_preferences",
                Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean put(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }
}
