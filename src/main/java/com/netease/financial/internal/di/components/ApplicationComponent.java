/*
 * Application-level injector whose only target is a ToolbarBaseActivity.
 */
package com.netease.financial.internal.di.components;

import com.netease.financial.ui.activity.ToolbarBaseActivity;

public interface ApplicationComponent {
    void inject(ToolbarBaseActivity activity);
}
