// Stand-in for Tray's net.grandcentrix.tray.AppPreferences: app-wide preferences handed on to SharedPreferences.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("tray_app_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Always true here, since apply reports nothing. Tray's put returns whether the write
     * succeeded.
     */
    public boolean put(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return true;
    }

    public boolean put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return true;
    }
}
