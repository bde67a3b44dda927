/*
 * Supplies BrowserPresenter instances, building a new one on every call.
 */
package com.netease.financial.internal.di.modules;

import com.netease.financial.module.browser.BrowserPresenter;

public class ScanModule {
    public BrowserPresenter provideBrowserPresenter() {
        return new BrowserPresenter();
    }
}
