/*
 * Injector contract for the home screen's HomeWebFragment; DaggerComponentBuilder implements it.
 */
package com.netease.financial.internal.di.components;

import com.netease.financial.module.home.HomeWebFragment;

public interface HomeComponent {
    void inject(HomeWebFragment fragment);
}
