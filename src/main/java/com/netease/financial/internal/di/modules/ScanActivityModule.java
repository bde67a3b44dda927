/*
 * Holds the activity that creates the component. DaggerComponentBuilder.Builder requires one
 * before build() succeeds.
 */
package com.netease.financial.internal.di.modules;

import android.app.Activity;

/**
 * Module of the activity that builds the component.
 */
public class ScanActivityModule {
    private final Activity activity;

    public ScanActivityModule(Activity activity) {
        this.activity = activity;
    }
}
