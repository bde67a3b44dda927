/*
 * Static accessors over the private "settings" preferences, plus the unread count kept by
 * UnreadPrefs. settings() goes through the application singleton, so these methods work only after
 * NfsApplication.onCreate has run.
 */
package com.netease.financial.common.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.financial.NfsApplication;
import com.netease.financial.common.util.prefs.UnreadPrefs;

public final class AppSettings {
    private AppSettings() {
    }

    private static SharedPreferences settings() {
        return NfsApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The unread message count that UnreadPrefs.setUnreadCount wrote. */
    public static int getMessageCount() {
        // Reads 0 when no count has been written yet.
        return UnreadPrefs.get().getInt(UnreadPrefs.KEY_UNREAD_COUNT, 0);
    }

    public static boolean isScanHomeVisible() {
        // Both visibility flags default to true, so both are shown until something stores false.
        return settings().getBoolean("scan_home_visible", true);
    }

    public static boolean isHomePageHomeVisible() {
        return settings().getBoolean("home_page_home_visible", true);
    }
}
