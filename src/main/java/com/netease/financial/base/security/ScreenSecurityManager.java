/*
 * A static, insertion-ordered set of names. register adds a name only once, and isRegistered
 * matches exact, case-sensitive strings.
 */
package com.netease.financial.base.security;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The screens (activity class names) under screen security.
 */
public final class ScreenSecurityManager {
    private static final Set<String> screens = new LinkedHashSet<>();

    private ScreenSecurityManager() {
    }

    public static void register(String activityName) {
        screens.add(activityName);
    }

    public static boolean isRegistered(String activityName) {
        return screens.contains(activityName);
    }
}
