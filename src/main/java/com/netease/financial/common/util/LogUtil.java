/*
 * Writes debug-level messages to the platform log under a tag the caller supplies.
 */
package com.netease.financial.common.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
