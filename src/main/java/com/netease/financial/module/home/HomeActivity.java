/*
 * Hosts the home web fragment under a toolbar and serves as that fragment's host listener.
 * onCreate builds a DaggerComponentBuilder component, which the fragment fetches through
 * getComponent. It then finds or adds the HomeWebFragment and makes four toolbar views forward
 * their clicks to it. New intents go to the fragment. Host callbacks from the page (title, colour,
 * navigation and option menu visibility) are applied to the toolbar views.
 */
package com.netease.financial.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.financial.R;
import com.netease.financial.internal.di.Component;
import com.netease.financial.internal.di.components.DaggerComponentBuilder;
import com.netease.financial.internal.di.components.HomeComponent;
import com.netease.financial.internal.di.modules.ScanModule;
import com.netease.financial.module.web.WebViewTabFragment;
import com.netease.financial.ui.activity.ToolbarBaseActivity;

/**
 * The launcher: the home tab, HomeWebFragment, under the toolbar. Toolbar clicks go to the
 * fragment.
 */
public class HomeActivity extends ToolbarBaseActivity
        implements Component, WebViewTabFragment.FragmentHostListener, View.OnClickListener {
    private HomeComponent component;
    private HomeWebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_web);
        // A new component is built on every onCreate, including after recreation. getComponent
        // returns null until this line has run.
        component = DaggerComponentBuilder.builder().applicationComponent(getActivityComponent())
                .scanActivityModule(createPresenterModule()).scanModule(new ScanModule()).build();

        // After recreation the framework has already restored the fragment, so it is reused
        // instead of adding a second copy into fragment_view.
        fragment = (HomeWebFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_view);
        if (fragment == null) {
            fragment = (HomeWebFragment) Fragment.instantiate(this, HomeWebFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_view, fragment).commit();
        }

        // Each of these views is made visible and sends clicks to onClick. If any of them is
        // missing from the layout, findViewById returns null and this loop throws.
        for (int id : new int[]{R.id.tv_nav_back, R.id.tv_nav_close, R.id.btn_share, R.id.btn_right}) {
            View view = findViewById(id);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Every toolbar click goes to the fragment; its boolean result, which says whether it
        // handled the click, is ignored here.
        fragment.onViewClick(view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest intent, for example one carrying
        // tab_index from Navigator.navigateToTab.
        setIntent(intent);
        fragment.handleNewIntent(intent);
    }

    @Override
    public Object getComponent() {
        return component;
    }

    @Override
    public void setTitle(String title) {
        // The cast to CharSequence routes the call to the Activity overload instead of recursing
        // into this String method.
        setTitle((CharSequence) title);
    }

    @Override
    public void setTitleBarColor(int color) {
        findViewById(R.id.toolbar).setBackgroundColor(color);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // The home tab has no pull-to-refresh.
    }

    /**
     * Hides the whole toolbar, including the buttons wired in onCreate; showNavigation reverses
     * it.
     */
    @Override
    public void hideNavigation() {
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    @Override
    public void showNavigation() {
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOptionMenu() {
        // Hides only the right-hand button; showOptionMenu makes it visible again.
        getRightButton().setVisibility(View.GONE);
    }

    @Override
    public void showOptionMenu() {
        getRightButton().setVisibility(View.VISIBLE);
    }
}
