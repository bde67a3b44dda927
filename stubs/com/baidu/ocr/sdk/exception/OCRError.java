package com.baidu.ocr.sdk.exception;

/**
 * Stand-in for Baidu OCR SDK's error (not served): carries the message the app shows.
 */
public class OCRError extends Exception {
    /**
     * Only a message here; the SDK's error also carries a numeric code.
     */
    public OCRError(String message) {
        super(message);
    }
}
