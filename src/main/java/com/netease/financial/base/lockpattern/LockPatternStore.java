/*
 * Patterns live in the private "lock_pattern" preferences, keyed by user id. checkPattern hashes
 * the new drawing the same way and compares the hex strings, so only the digest is ever stored or
 * read back.
 */
package com.netease.financial.base.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.financial.NfsApplication;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Each user's lock pattern, kept as the SHA-256 of the user id and the pattern.
 */
public final class LockPatternStore {
    private LockPatternStore() {
    }

    private static SharedPreferences prefs() {
        // Reached through the application singleton, so these methods work only after
        // NfsApplication.onCreate has run.
        return NfsApplication.getInstance().getSharedPreferences("lock_pattern", Context.MODE_PRIVATE);
    }

    public static boolean hasPattern(String userId) {
        return prefs().contains(userId);
    }

    public static void savePattern(String userId, List<Integer> pattern) {
        prefs().edit().putString(userId, hash(userId, pattern)).apply();
    }

    public static boolean checkPattern(String userId, List<Integer> pattern) {
        // A user with no stored value gets null from getString, so the comparison is false.
        return hash(userId, pattern).equals(prefs().getString(userId, null));
    }

    private static String hash(String userId, List<Integer> pattern) {
        // The text is the user id followed by the decimal digits of each cell index. Example: user
        // "u7" with cells 0, 4, 8 gives "u7048".
        StringBuilder text = new StringBuilder(userId);
        for (Integer cell : pattern) {
            text.append(cell);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so the 32-byte digest becomes a 64-character
                // string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this is reported as an illegal state
            // rather than passed on as a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
