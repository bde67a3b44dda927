/*
 * Mutable holder with public fields. The text fields come from fromJson; bitmap is never read from
 * JSON and has to be set by code.
 */
package com.netease.financial.base.share.model;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * What is shared: the page's title, text (chat), image url and link, or a screenshot.
 */
public class ShareData {
    public String title;
    public String chat;
    public String imgSrc;
    public String shareLink;
    public Bitmap bitmap;

    /** Reads the page's share arguments; a missing key stays null. */
    public static ShareData fromJson(JSONObject json) {
        ShareData data = new ShareData();
        // An empty string stays empty; ShareDialog treats null and empty the same through
        // TextUtils.isEmpty.
        data.title = json.optString("title", null);
        data.chat = json.optString("chat", null);
        data.imgSrc = json.optString("imgSrc", null);
        data.shareLink = json.optString("shareLink", null);
        return data;
    }
}
