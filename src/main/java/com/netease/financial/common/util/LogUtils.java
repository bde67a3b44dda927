/*
 * Static helper that sends a message to the platform log at debug level.
 */
package com.netease.financial.common.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
