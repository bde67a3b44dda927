package com.netease.financial.module.browser;

/**
 * Callback the browser screen hands to its fragment.
 */
public interface BrowserCallback {
}
