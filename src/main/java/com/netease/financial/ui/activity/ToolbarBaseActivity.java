/*
 * Base activity that wires a custom toolbar into the action bar each time a content view is set,
 * and keeps the toolbar's back, close, title and right views in fields. Each setContentView
 * overload calls installToolbar, which passes the view with id toolbar to setSupportActionBar;
 * that override binds the child views, fills in a default back icon and the manifest label as
 * title, and then applies theme colors over them. onCreate injects through the application
 * component and, depending on two overridable hooks, registers the class for screen security or
 * adds it to the lock-pattern ignore list. The view getters return null until a layout containing
 * the toolbar has been set.
 */
package com.netease.financial.ui.activity;

import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.netease.financial.NfsApplication;
import com.netease.financial.R;
import com.netease.financial.base.lockpattern.LockPatternManager;
import com.netease.financial.base.presenter.Presenter;
import com.netease.financial.base.presenter.PresenterManager;
import com.netease.financial.base.push.PushAgent;
import com.netease.financial.base.security.ScreenSecurityManager;
import com.netease.financial.common.util.LogUtils;
import com.netease.financial.internal.di.components.ApplicationComponent;
import com.netease.financial.internal.di.modules.ScanActivityModule;

public class ToolbarBaseActivity extends AppCompatActivity {
    private static final String logTag = ToolbarBaseActivity.class.getSimpleName();
    private TextView backButton;
    private TextView closeButton;
    private TextView titleView;
    private TextView rightButton;
    private Presenter presenter;

    protected ScanActivityModule createPresenterModule() {
        return new ScanActivityModule(this);
    }

    /**
     * Any of the four lookups can return null when the toolbar layout lacks that id, so every
     * later use null-checks. applyThemeColors has to run last, because it writes into backButton
     * and titleView and overrides the defaults set just above.
     */
    private void bindViews(final View toolbar) {
        backButton = ButterKnife.findById(toolbar, R.id.tv_nav_back);
        if (backButton != null) {
            // This is only the default back icon. applyThemeColors runs later and replaces it when
            // the theme sets leftActionBarItemDrawable.
            Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_menu_nav_back_dark);
            setBackIcon(drawable);
        }
        closeButton = ButterKnife.findById(toolbar, R.id.tv_nav_close);
        titleView = ButterKnife.findById(toolbar, R.id.tv_title);
        if (titleView != null) {
            // Default title is the activity label from the manifest
            String label = getActivityLabel();
            if (!TextUtils.isEmpty(label)) {
                titleView.setText(label);
            }
        }
        rightButton = ButterKnife.findById(toolbar, R.id.btn_right);
        applyThemeColors();
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so bounds come from its
     * minimum size first; a null drawable removes the left icon.
     */
    private void setBackIcon(Drawable drawable) {
        if (backButton != null) {
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            backButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Clears the presenter's active flag; does nothing while no presenter is held.
     */
    private void deactivatePresenter() {
        if (presenter != null) {
            PresenterManager.setActive(presenter, false);
        }
    }

    /**
     * Layouts without a view with id toolbar skip binding, leaving all toolbar fields null.
     */
    private void installToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        LogUtils.debug(logTag, "toolbar" + toolbar);
        if (toolbar != null) {
            // Goes through the override below, so binding and theming happen here too.
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Reads labelRes from this activity's manifest entry. An activity with no label of its own has
     * labelRes 0, getString then throws Resources.NotFoundException, and the method returns null;
     * the caller skips empty or null labels.
     */
    private String getActivityLabel() {
        String label = null;
        try {
            label = getResources()
                    .getString(
                            getPackageManager()
                                    .getActivityInfo(getComponentName(), 0)
                                    .labelRes);


            LogUtils.debug(logTag, "label 000 = " + label);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        LogUtils.debug(logTag, "label 111 = " + label);

        return label;
    }

    // Applies the themed drawable and text colors to the toolbar items
    private void applyThemeColors() {
        // The index passed to each getter below is the position in this array: 0 is the back
        // drawable, 1 the back text color, 2 the title color. An attribute the theme leaves unset
        // reads as null, so the defaults stay.
        TypedArray typedArray = obtainStyledAttributes(new int[]{
                R.attr.leftActionBarItemDrawable,
                R.attr.leftActionBarItemTextColor,
                R.attr.middleActionBarItemTextColor});
        Drawable leftDrawable = typedArray.getDrawable(0);
        if (leftDrawable != null && backButton != null) {
            setBackIcon(leftDrawable);
        }

        ColorStateList leftTextColorStateList = typedArray.getColorStateList(1);
        LogUtils.debug(logTag, "leftTextColorStateList:" + leftTextColorStateList);
        LogUtils.debug(logTag, "typedArray.length:" + typedArray.length());

        if (leftTextColorStateList != null && backButton != null) {
            backButton.setTextColor(leftTextColorStateList);
        }

        ColorStateList middleTextColorStateList = typedArray.getColorStateList(2);
        LogUtils.debug(logTag, "middleTextColorStateList:" + middleTextColorStateList);

        if (middleTextColorStateList != null && titleView != null) {
            titleView.setTextColor(middleTextColorStateList);
        }

        // The TypedArray must not be read after recycle, so every read comes before this.
        typedArray.recycle();
    }

    private void checkScreenSecurity() {
        // The hook defaults to true, so every subclass is registered by its class name unless it
        // overrides it.
        if (isScreenSecurityEnabled()) {
            ScreenSecurityManager.register(this.getClass().getName());
        }
    }

    private void checkLockPattern() {
        // The inverse case: only activities that return false are put on the ignore list.
        if (!isLockPatternEnabled()) {
            LockPatternManager.addIgnoredActivity(getClass().getName());
        }
    }

    /**
     * Setting another toolbar later rebinds all fields to the new toolbar's views.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        bindViews(toolbar);
    }

    /**
     * VISIBLE also attaches a listener that finishes the activity; INVISIBLE hides the button but
     * keeps its layout space.
     */
    protected void setBackButtonVisible(boolean visible) {
        if (backButton != null) {
            if (visible) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToolbarBaseActivity.this.finish();
                    }
                });
            } else {
                backButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same pattern as the back button: visible means clicking finishes the activity.
     */
    protected void setCloseButtonVisible(boolean visible) {
        if (closeButton != null) {
            if (visible) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToolbarBaseActivity.this.finish();
                    }
                });
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Read once, from onCreate, so an override cannot depend on state set after creation.
     */
    protected boolean isScreenSecurityEnabled() {
        return true;
    }

    protected boolean isLockPatternEnabled() {
        return true;
    }

    protected TextView getBackButton() {
        return backButton;
    }

    protected TextView getCloseButton() {
        return closeButton;
    }

    protected TextView getRightButton() {
        return rightButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate and before the security and lock-pattern
        // checks.
        getActivityComponent().inject(this);
        checkScreenSecurity();
        checkLockPattern();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the presenter is marked inactive as the last step.
        deactivatePresenter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushAgent.onResume(this);
    }

    protected TextView getCloseTextView() {
        return closeButton;
    }

    protected TextView getTitleView() {
        return titleView;
    }

    /**
     * Both component getters return the application's component, one through the static instance,
     * the other through this activity's application object.
     */
    protected ApplicationComponent getAppComponent() {
        return NfsApplication.getInstance().getApplicationComponent();
    }

    protected ApplicationComponent getActivityComponent() {
        return ((NfsApplication) getApplication()).getApplicationComponent();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        installToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        installToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        installToolbar();
    }

    @Override
    public void setTitle(int titleId) {
        // super updates the action bar title; the custom title view, when bound, gets the same
        // text, and before binding only super's title changes.
        super.setTitle(titleId);
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
