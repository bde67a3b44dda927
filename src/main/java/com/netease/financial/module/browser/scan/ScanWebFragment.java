/*
 * A web tab fragment that shows the scan page. When its activity is created, it injects a
 * BrowserPresenter from the host's ScanComponent, binds itself as the presenter's view, starts the
 * presenter and loads the URL. That URL comes from the "browser_url" argument unless newer extras
 * supply one. The message badge reflects the stored message count, and home visibility follows a
 * saved setting.
 */
package com.netease.financial.module.browser.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import cn.bingoogolapple.badgeview.BGABadgeable;

import com.netease.financial.common.config.UrlConfig;
import com.netease.financial.common.storage.prefs.AppSettings;
import com.netease.financial.internal.di.components.ScanComponent;
import com.netease.financial.module.browser.BrowserCallback;
import com.netease.financial.module.browser.BrowserListener;
import com.netease.financial.module.browser.BrowserPresenter;
import com.netease.financial.module.web.WebViewTabFragment;

public class ScanWebFragment extends WebViewTabFragment implements BrowserListener {

    @SuppressWarnings("unused")
    private static final String TAG = ScanWebFragment.class.getSimpleName();

    /**
     * Set to this in onCreate. No other code shown here reads it.
     */
    private ScanWebFragment self;
    /**
     * Holds the callback passed in by the hosting activity through setListener.
     */
    private BrowserCallback listener;

    @Inject
    BrowserPresenter presenter;

    /**
     * 基础url
     * @return baseurl
     */
    @Override
    public String getBaseUrl() {
        return UrlConfig.getScanUrl();
    }

    @Override
    public void handleNewIntent(Intent intent) {
        super.handleNewIntent(intent);
        // Passing null reloads the URL from the fragment's original arguments, not from the new
        // intent.
        loadUrl(null);
    }

    public void loadUrl(Bundle extras) {
        // Requires the fragment's arguments to have been set. The host supplies them from its
        // launch intent's extras.
        String intentUrl = getArguments().getString("browser_url");
        // The extras' URL wins whenever extras are present. For example, extras holding
        // "browser_url"="u2" load u2 even if the arguments held u1. Extras without that key give a
        // null URL.
        String url = (extras != null) ? extras.getString("browser_url") : intentUrl;
        getWebView().loadUrl(url);
    }


    @Override
    public void setBadgeView(BGABadgeable badgeView) {
        // A count of 3 shows the text "3". A count of zero or below hides the badge.
        int count = AppSettings.getMessageCount();
        if (count > 0) {
            badgeView.showTextBadge(String.valueOf(count));
        } else {
            badgeView.hiddenBadge();
        }
    }

    /**
     * 设置监听
     */
    public void setListener(BrowserCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean isHomeVisible() {
        return AppSettings.isScanHomeVisible();
    }

    /**
     * 注入依赖并绑定presenter
     */
    private void injectPresenter() {
        // The component comes from the hosting activity, so this only works after the activity's
        // initComponent has run.
        getComponent(ScanComponent.class).inject(this);
        presenter.setView(this);
    }

    private void initPresenter() {
        presenter.initialize();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Injection must come before initialize because presenter is null until then. The page
        // loads only after the presenter has started.
        injectPresenter();
        initPresenter();

        loadUrl(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.self = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
