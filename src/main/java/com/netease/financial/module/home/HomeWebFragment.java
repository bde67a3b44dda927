/*
 * A home web tab that loads the home URL, always hides its badge, and shows or hides its home view
 * from a saved setting. When its activity is created, it registers a local broadcast receiver.
 * That receiver fires on "nfs.app.documentContentLoadend" and replays any route left in
 * PendingRoute: it loads the pending URL, switches to the pending tab, and then clears both. The
 * receiver is unregistered in onDestroy.
 */
package com.netease.financial.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.badgeview.BGABadgeable;

import com.netease.financial.base.route.PendingRoute;
import com.netease.financial.common.config.UrlConfig;
import com.netease.financial.common.storage.prefs.AppSettings;
import com.netease.financial.internal.di.components.HomeComponent;
import com.netease.financial.module.web.WebViewTabFragment;

/**
 * 首页
 */
public class HomeWebFragment extends WebViewTabFragment {


    private void injectComponent() {
        getComponent(HomeComponent.class).inject(this);
    }

    /**
     * 配置基础url
     */
    @Override
    public String getBaseUrl() {
        return UrlConfig.getHomeUrl();
    }


    @Override
    public void setBadgeView(BGABadgeable badgeView) {
        // The home tab never shows a message count.
        badgeView.hiddenBadge();
    }

    @Override
    public boolean isHomeVisible() {
        return AppSettings.isHomePageHomeVisible();
    }

    /**
     * Both are created in onActivityCreated. onDestroy uses them to unregister, so they are only
     * set after that callback has run.
     */
    BroadcastReceiver receiver;
    LocalBroadcastManager localBroadcastManager;

    /**
     * 接受H5路由
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the home page as created in shared PendingRoute state for other code to check.
        PendingRoute.homeCreated = true;
        injectComponent();
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A URL stored before the page was ready is loaded once the page reports that its
                // content has finished loading.
                if (!TextUtils.isEmpty(PendingRoute.url)) {
                    getWebView().loadUrl(PendingRoute.url);
                }
                if (!TextUtils.isEmpty(PendingRoute.tabIndex)) {
                    // Integer.valueOf throws a NumberFormatException if tabIndex is not a decimal
                    // integer.
                    int index = Integer.valueOf(PendingRoute.tabIndex);
                    // Only tab indexes 0 through 4 are followed. For example, "2" navigates to tab
                    // 2, while "7" is ignored but still cleared below.
                    if (index >= 0 && index <= 4) {
                        getNavigator().navigateToTab(getContext(), index);
                    }
                }
                // Both pending fields are cleared after every broadcast, so each route is replayed
                // at most once.
                PendingRoute.url = null;
                PendingRoute.tabIndex = null;
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("nfs.app.documentContentLoadend");
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering happens in onDestroy, matching the registration made in onActivityCreated.
        super.onDestroy();
        //取消监听
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
