/*
 * Stores the unread count as an int in the private preferences file "unread". get is public, so
 * callers can read KEY_UNREAD_COUNT from the same file this class writes.
 */
package com.netease.financial.common.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.financial.NfsApplication;

public final class UnreadPrefs {
    static final String NAME = "unread";
    public static final String KEY_UNREAD_COUNT = "unread_count";

    private UnreadPrefs() {
    }

    public static SharedPreferences get() {
        return NfsApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saved with apply, so the disk write happens in the background.
     */
    public static void setUnreadCount(int count) {
        get().edit().putInt(KEY_UNREAD_COUNT, count).apply();
    }
}
