/*
 * A static, insertion-ordered set shared by the whole process; adding the same name twice keeps a
 * single entry.
 */
package com.netease.financial.base.lockpattern;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The activities (class names) that the lock pattern leaves alone.
 */
public final class LockPatternManager {
    private static final Set<String> ignored = new LinkedHashSet<>();

    private LockPatternManager() {
    }

    public static void addIgnoredActivity(String activityName) {
        ignored.add(activityName);
    }
}
