package com.baidu.ocr.ui.camera;

import android.content.Context;

/**
 * Stand-in for Baidu OCR UI's local quality-control model (not served). Its licence is refused,
 * so init always reports error 11 (licence token failed) and nothing is loaded or released.
 */
public final class CameraNativeHelper {
    private CameraNativeHelper() {
    }

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        callback.onError(11, new IllegalStateException("licence refused"));
    }

    public static void release() {
    }

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }
}
