package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

/**
 * Stand-in for Baidu OCR SDK's result listener (not served): one answer or one error.
 */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
