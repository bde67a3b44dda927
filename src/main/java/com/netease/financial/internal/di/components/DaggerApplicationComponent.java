/*
 * Implements ApplicationComponent with a single members injector, built once when the component is
 * created.
 */
package com.netease.financial.internal.di.components;

import com.netease.financial.ui.activity.ToolbarBaseActivity;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

/**
 * Written by hand in the style of Dagger's generated code: ToolbarBaseActivity has no injected
 * members, so its injector does nothing.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
    /**
     * A no-op injector, so injectMembers returns without touching the activity it is given.
     */
    private final MembersInjector<ToolbarBaseActivity> toolbarBaseActivityMembersInjector =
            MembersInjectors.noOp();

    @Override
    public void inject(ToolbarBaseActivity activity) {
        toolbarBaseActivityMembersInjector.injectMembers(activity);
    }
}
