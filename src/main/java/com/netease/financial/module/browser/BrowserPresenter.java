/*
 * Presenter for the browser view. It tells PresenterManager it is active only between resume and
 * pause. initialize, pause and destroy all mark it inactive, and destroy also drops the view
 * reference.
 */
package com.netease.financial.module.browser;

import com.netease.financial.base.presenter.Presenter;
import com.netease.financial.base.presenter.PresenterManager;

public class BrowserPresenter implements Presenter {
    /**
     * Null before setView is called and again after destroy.
     */
    private BrowserListener view;

    public void setView(BrowserListener view) {
        this.view = view;
    }

    @Override
    public void initialize() {
        PresenterManager.setActive(this, false);
    }

    @Override
    public void resume() {
        PresenterManager.setActive(this, true);
    }

    @Override
    public void pause() {
        PresenterManager.setActive(this, false);
    }

    @Override
    public void destroy() {
        PresenterManager.setActive(this, false);
        view = null;
    }
}
