/*
 * Static page state for the whole process. onPageStart records the url and title and sets the
 * started flag; onPageEnd only clears the flag, so getCurrentUrl still returns the last page after
 * it has ended.
 */
package com.netease.financial.base.analytics;

/**
 * Tracks the page being viewed: the current page, and whether it is between start and end.
 */
public final class PageTracker {
    private static String currentUrl;
    private static String currentTitle;
    private static boolean started;

    private PageTracker() {
    }

    public static void setCurrentPage(String url, String title) {
        currentUrl = url;
        currentTitle = title;
    }

    public static void onPageStart(String url, String title) {
        setCurrentPage(url, title);
        started = true;
    }

    public static void onPageEnd() {
        started = false;
    }

    public static String getCurrentUrl() {
        return currentUrl;
    }

    public static boolean isStarted() {
        return started;
    }
}
