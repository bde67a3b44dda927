/*
 * A static holder for the activity in the foreground: set on resume, cleared on pause.
 */
package com.netease.financial.base.push;

import android.app.Activity;

/**
 * Push agent: keeps the activity that is in the foreground.
 */
public final class PushAgent {
    private static Activity resumed;

    private PushAgent() {
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        // Cleared only when the pausing activity is the one held, so a late pause of an old
        // activity after a new one has resumed keeps the new one.
        if (resumed == activity) {
            resumed = null;
        }
    }

    public static Activity getResumedActivity() {
        return resumed;
    }
}
