package com.netease.financial.common.security;

/**
 * Stand-in for the native library that holds the app id (not written, nothing decoded): a() gives
 * the setting "nfs.security.appId", empty unless set.
 */
public final class SecurityJNI {
    public static final String APP_ID_PROPERTY = "nfs.security.appId";

    private SecurityJNI() {
    }

    public static String a() {
        return System.getProperty(APP_ID_PROPERTY, "");
    }
}
