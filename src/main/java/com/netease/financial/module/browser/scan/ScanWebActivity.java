/*
 * Hosts a toolbar screen that shows a scan web page inside a ScanWebFragment. onCreate inflates
 * the layout and runs initFragment, which attaches the fragment, builds the ScanComponent, injects
 * and starts the BrowserPresenter, and then wires the toolbar buttons. The fragment later pulls
 * its own dependencies from the same component through getComponent. Back navigation walks the web
 * view's history before closing the activity. Pause, resume and destroy are forwarded to the
 * presenter.
 */
package com.netease.financial.module.browser.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import javax.inject.Inject;

import butterknife.ButterKnife;

import com.netease.financial.R;
import com.netease.financial.internal.di.Component;
import com.netease.financial.internal.di.components.DaggerComponentBuilder;
import com.netease.financial.internal.di.components.ScanComponent;
import com.netease.financial.internal.di.modules.ScanActivityModule;
import com.netease.financial.internal.di.modules.ScanModule;
import com.netease.financial.module.browser.BrowserCallback;
import com.netease.financial.module.browser.BrowserListener;
import com.netease.financial.module.browser.BrowserPresenter;
import com.netease.financial.module.web.WebViewTabFragment;
import com.netease.financial.ui.activity.ToolbarBaseActivity;

/**
 * Implements Component so that child fragments can reach the ScanComponent built here through
 * getComponent.
 */
public class ScanWebActivity extends ToolbarBaseActivity implements Component, BrowserListener, WebViewTabFragment.FragmentHostListener {


    private static final String TAG = ScanWebActivity.class.getSimpleName();

    private ScanWebActivity activity;

    private ScanWebFragment fragment;
    /**
     * Stays null until initComponent runs, so getScanComponent and getComponent return null before
     * that point.
     */
    private ScanComponent component;

    /**
     * Filled by component.inject(this) in initComponent, so it is null before that call.
     */
    @Inject
    BrowserPresenter presenter;


    private void initFragment() {
        // After a configuration change the fragment manager has already restored the fragment, so
        // it is looked up first to avoid adding a second copy.
        fragment = (ScanWebFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_view);
        if (fragment == null) {
            fragment = (ScanWebFragment) Fragment.instantiate(this, ScanWebFragment.class.getName(), null);
            // The launch intent's extras become the fragment's arguments, and
            // ScanWebFragment.loadUrl reads "browser_url" from them.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_view, fragment).commit();
        }
        fragment.enableLogin();
        fragment.setListener(new BrowserCallback() {});

        // The component must exist before the fragment reaches onActivityCreated, because that is
        // when the fragment injects itself from it. The presenter is injected here and started
        // only after the component is built.
        initComponent();
        initPresenter();
        initViews();
    }


    private void initComponent() {

        // The application-component slot of the builder is given the activity component returned
        // by the base class.
        component = DaggerComponentBuilder.builder().applicationComponent(getActivityComponent()).
                scanActivityModule(new ScanActivityModule(this)).scanModule(new ScanModule()).build();
        component.inject(this);
    }

    private void initPresenter() {
        // The view has to be set before initialize so that the presenter has its listener ready
        // when it starts.
        presenter.setView(this);
        presenter.initialize();
    }

    /**
     * This and the following BrowserListener callbacks have empty bodies. Presenter requests to
     * change the title, colours, refresh, navigation or menu therefore have no effect on this
     * activity.
     */
    @Override
    public void setTitleBarColor(int color) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setRefreshEnabled(boolean enabled) {

    }

    @Override
    public void hideNavigation() {

    }

    @Override
    public void showNavigation() {

    }

    @Override
    public void hideOptionMenu() {

    }

    @Override
    public void showOptionMenu() {

    }


    public ScanComponent getScanComponent() {
        return component;
    }

    private void initViews() {
        setBackButtonVisible(true);
        // The toolbar back arrow goes through goBack, which behaves the same way as the hardware
        // back key.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        getCloseTextView().setVisibility(View.VISIBLE);
        // Close ends the activity at once and skips any web history.
        getCloseTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup menu is anchored to the button that was clicked.
                fragment.showPopupMenu(v);
            }
        });
    }

    private void goBack() {
        // If the page has history, back steps one entry back in the web view. Only when there is
        // no history left does back close the screen.
        if (fragment.getWebView().canGoBack()) {
            fragment.getWebView().goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_scan_web);
        // Views must be bound before initFragment, because initViews uses the toolbar views.
        ButterKnife.bind(this);

        initFragment();
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);

        // The presenter is destroyed before super.onDestroy so it releases its resources while the
        // activity is still valid.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first down event of a back press is handled here. Key repeats from a held key
        // go to the superclass instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity's stored intent is not replaced. The web view is simply pointed at the
        // "browser_url" carried in the new extras.
        fragment.loadUrl(intent.getExtras());
    }

    @Override
    public Object getComponent() {
        return getScanComponent();
    }

    @Override
    protected void onPause() {
        // The presenter pauses before the superclass and resumes after it, so it only runs while
        // the activity is fully active.
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }
}
