/*
 * Each getter reads its system property on every call, so a new value takes effect at the next
 * read; when the property is unset, the built-in default is returned.
 */
package com.netease.financial.common.config;

/**
 * Server settings (system properties), so that a run or a test can point them at this machine.
 */
public final class ServerConfig {
    public static final String DOMAIN_PROPERTY = "nfs.server.domain";
    public static final String API_BASE_URL_PROPERTY = "nfs.server.apiBaseUrl";

    private ServerConfig() {
    }

    public static String getDomain() {
        return System.getProperty(DOMAIN_PROPERTY, "financial.example");
    }

    public static String getApiBaseUrl() {
        return System.getProperty(API_BASE_URL_PROPERTY, "https://api.financial.example");
    }
}
