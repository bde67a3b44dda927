package com.qiyukf.nim.uikit.common.util.screen;

/**
 * Stand-in for the customer-service SDK's screen metrics (not served): only the keyboard
 * threshold that ResizeScrollView reads. A height change larger than this is the soft keyboard.
 */
public final class ScreenMetrics {
    public static int keyboardThreshold = 150;

    private ScreenMetrics() {
    }
}
