/*
 * Lifecycle calls a screen makes to its presenter, from initialize through to destroy.
 */
package com.netease.financial.base.presenter;

public interface Presenter {
    void initialize();

    void resume();

    void pause();

    void destroy();
}
