/*
 * Plain static fields with no locking, shared by whatever code sets and reads them; the values
 * stay until overwritten.
 */
package com.netease.financial.base.route;

/**
 * A route that waits for the home page: the url to open and the tab to show once it has loaded.
 */
public final class PendingRoute {
    public static String url;
    public static String tabIndex;
    public static boolean homeCreated;

    private PendingRoute() {
    }
}
