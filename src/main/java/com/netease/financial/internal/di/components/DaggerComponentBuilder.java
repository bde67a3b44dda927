/*
 * Assembles the injectors for the scan screen's activity and fragment, and for the home fragment,
 * from a Builder's settings. The constructor wires one BrowserPresenter provider, backed by the
 * ScanModule, into both scan injectors. The activity injector is also given a parent injector that
 * delegates to the supplied ApplicationComponent. The fragment's parent step and the
 * HomeWebFragment injection do nothing. Callers go through builder(), set the application
 * component and the activity module, then call build(). HomeActivity is one such caller, and it
 * exposes the result as its HomeComponent.
 */
package com.netease.financial.internal.di.components;

import com.netease.financial.internal.di.modules.ScanActivityModule;
import com.netease.financial.internal.di.modules.ScanModule;
import com.netease.financial.module.browser.BrowserPresenter;
import com.netease.financial.module.browser.scan.ScanWebActivity;
import com.netease.financial.module.browser.scan.ScanWebActivityMembersInjector;
import com.netease.financial.module.browser.scan.ScanWebFragment;
import com.netease.financial.module.browser.scan.ScanWebFragmentMembersInjector;
import com.netease.financial.module.home.HomeWebFragment;
import com.netease.financial.module.web.WebViewTabFragment;
import com.netease.financial.ui.activity.ToolbarBaseActivity;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

/**
 * Written by hand in the style of Dagger's generated code. It injects through the checked-in
 * ScanWebActivityMembersInjector and ScanWebFragmentMembersInjector and serves the home screen's
 * HomeComponent as well.
 */
public final class DaggerComponentBuilder implements ScanComponent, HomeComponent {
    private final MembersInjector<ScanWebActivity> scanWebActivityMembersInjector;
    private final MembersInjector<ScanWebFragment> scanWebFragmentMembersInjector;
    private final MembersInjector<HomeWebFragment> homeWebFragmentMembersInjector;

    private DaggerComponentBuilder(Builder builder) {
        final ScanModule scanModule = builder.scanModule;
        final ApplicationComponent applicationComponent = builder.applicationComponent;
        // With ScanModule as shown, each get() returns a new BrowserPresenter. Nothing here shares
        // one instance between the activity and the fragment.
        Provider<BrowserPresenter> presenterProvider = new Provider<BrowserPresenter>() {
            @Override
            public BrowserPresenter get() {
                return scanModule.provideBrowserPresenter();
            }
        };
        // Handles the ToolbarBaseActivity part of a ScanWebActivity by forwarding to the
        // ApplicationComponent, which build() guarantees is non-null.
        MembersInjector<ToolbarBaseActivity> activityParent = new MembersInjector<ToolbarBaseActivity>() {
            @Override
            public void injectMembers(ToolbarBaseActivity instance) {
                applicationComponent.inject(instance);
            }
        };
        // WebViewTabFragment has nothing to inject at this level, so the fragment's parent step is
        // a no-op.
        MembersInjector<WebViewTabFragment> fragmentParent = MembersInjectors.noOp();
        scanWebActivityMembersInjector = ScanWebActivityMembersInjector.create(activityParent, presenterProvider);
        scanWebFragmentMembersInjector = ScanWebFragmentMembersInjector.create(fragmentParent, presenterProvider);
        // HomeComponent is satisfied without injecting anything, so HomeWebFragment receives no
        // members from this component.
        homeWebFragmentMembersInjector = MembersInjectors.noOp();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(ScanWebActivity activity) {
        scanWebActivityMembersInjector.injectMembers(activity);
    }

    @Override
    public void inject(ScanWebFragment fragment) {
        scanWebFragmentMembersInjector.injectMembers(fragment);
    }

    @Override
    public void inject(HomeWebFragment fragment) {
        homeWebFragmentMembersInjector.injectMembers(fragment);
    }

    /**
     * Collects the inputs. The private constructor reads these fields directly once build() has
     * checked them.
     */
    public static final class Builder {
        private ApplicationComponent applicationComponent;
        private ScanActivityModule scanActivityModule;
        private ScanModule scanModule;

        private Builder() {
        }

        /**
         * Fails fast when applicationComponent or scanActivityModule was never set, but supplies a
         * default ScanModule. For example,
         * builder().applicationComponent(app).scanActivityModule(m).build() succeeds with a new
         * ScanModule, while leaving out scanActivityModule throws IllegalStateException.
         */
        public DaggerComponentBuilder build() {
            if (applicationComponent == null) {
                throw new IllegalStateException("applicationComponent must be set");
            }
            if (scanActivityModule == null) {
                throw new IllegalStateException("scanActivityModule must be set");
            }
            if (scanModule == null) {
                this.scanModule = new ScanModule();
            }
            return new DaggerComponentBuilder(this);
        }

        /**
         * Setters return this for chaining. A second call keeps the last value, and passing null
         * for either required input makes build() throw.
         */
        public Builder applicationComponent(ApplicationComponent applicationComponent) {
            this.applicationComponent = applicationComponent;
            return this;
        }

        public Builder scanActivityModule(ScanActivityModule scanActivityModule) {
            this.scanActivityModule = scanActivityModule;
            return this;
        }

        /**
         * Optional: leaving it unset, or setting it to null, makes build() create a default
         * ScanModule.
         */
        public Builder scanModule(ScanModule scanModule) {
            this.scanModule = scanModule;
            return this;
        }
    }
}
