package com.baidu.ocr.sdk.model;

/**
 * Stand-in for Baidu OCR SDK's access token (not served). The licence server never grants one
 * here, so none is made; the type is what the app's listener names.
 */
public class AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
