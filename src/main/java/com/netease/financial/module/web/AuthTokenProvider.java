/*
 * Reads and writes the token string in the private "auth" preferences file. setToken is static,
 * while getToken needs an instance. getToken returns the empty string when no token was stored,
 * and setToken saves with apply, so the disk write finishes in the background.
 */
package com.netease.financial.module.web;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.financial.NfsApplication;

/**
 * The signed-in user's token, as the login screen stored it.
 */
public class AuthTokenProvider {
    private static SharedPreferences prefs() {
        return NfsApplication.getInstance().getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    public static void setToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public String getToken() {
        return prefs().getString("token", "");
    }
}
