/*
 * Each getter calls System.getProperty on every read with a fixed default, and nothing is cached,
 * so setting a property changes the url the next time it is read.
 */
package com.netease.financial.common.config;

/**
 * Page urls. Each is a setting (a system property) so that a run or a test can point it elsewhere.
 */
public final class UrlConfig {
    public static final String HOME_URL_PROPERTY = "nfs.url.home";
    public static final String SCAN_URL_PROPERTY = "nfs.url.scan";

    private UrlConfig() {
    }

    public static String getHomeUrl() {
        return System.getProperty(HOME_URL_PROPERTY, "https://www.financial.example/");
    }

    public static String getScanUrl() {
        return System.getProperty(SCAN_URL_PROPERTY, "https://www.financial.example/scan");
    }
}
