package com.baidu.ocr.sdk.model;

/**
 * Stand-in for Baidu OCR SDK's general answer (not served): the cloud's JSON as it came.
 */
public class OcrResponseResult {
    private final String jsonRes;

    public OcrResponseResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
