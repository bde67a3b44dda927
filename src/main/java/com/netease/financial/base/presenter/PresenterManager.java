/*
 * A static set, shared by the whole process, of presenters currently marked active.
 */
package com.netease.financial.base.presenter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps the presenters whose screens are active.
 */
public final class PresenterManager {
    /**
     * An identity set: presenters are matched by reference, not by equals, so two equal presenters
     * are kept apart, and adding the same one twice keeps a single entry.
     */
    private static final Set<Presenter> active =
            Collections.newSetFromMap(new IdentityHashMap<Presenter, Boolean>());

    private PresenterManager() {
    }

    public static void setActive(Presenter presenter, boolean isActive) {
        if (isActive) {
            active.add(presenter);
        } else {
            active.remove(presenter);
        }
    }
}
