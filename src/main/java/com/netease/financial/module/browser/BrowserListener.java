package com.netease.financial.module.browser;

/**
 * The view side of BrowserPresenter.
 */
public interface BrowserListener {
}
