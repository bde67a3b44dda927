/*
 * Keeps one string in the private preferences file "protocol". The file is looked up again on the
 * application instance for every read and every write.
 */
package com.netease.financial.common.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.financial.NfsApplication;

/**
 * The user protocols the page stored for the app.
 */
public final class ProtocolPrefs {
    private static final String KEY_PROTOCOLS = "protocols";

    private ProtocolPrefs() {
    }

    private static SharedPreferences get() {
        return NfsApplication.getInstance().getSharedPreferences("protocol", Context.MODE_PRIVATE);
    }

    public static String getProtocols() {
        // Returns the empty string when nothing has been stored yet.
        return get().getString(KEY_PROTOCOLS, "");
    }

    /**
     * apply updates the in-memory value at once, so a read right after sees it, but the disk write
     * finishes in the background.
     */
    public static void setProtocols(String protocols) {
        get().edit().putString(KEY_PROTOCOLS, protocols).apply();
    }
}
