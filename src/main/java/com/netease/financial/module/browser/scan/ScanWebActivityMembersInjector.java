/*
 * Injects the BrowserPresenter into a ScanWebActivity. It first runs the ToolbarBaseActivity
 * member injection and then fills the activity's package-visible presenter field from a provider.
 */
package com.netease.financial.module.browser.scan;

import com.netease.financial.module.browser.BrowserPresenter;
import com.netease.financial.ui.activity.ToolbarBaseActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ScanWebActivityMembersInjector implements MembersInjector<ScanWebActivity> {
    private final MembersInjector<ToolbarBaseActivity> parentMembersInjector;
    private final Provider<BrowserPresenter> presenterProvider;
    
    /**
     * The asserts check for null only when the JVM runs with assertions enabled.
     */
    public ScanWebActivityMembersInjector(MembersInjector<ToolbarBaseActivity> parentMembersInjector, Provider<BrowserPresenter> presenterProvider) {  
    assert parentMembersInjector != null;
    this.parentMembersInjector = parentMembersInjector;  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;  
  }

  @Override
  public void injectMembers(ScanWebActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Members of the superclass are injected first, so base-class fields are already set before
    // the presenter is assigned.
    parentMembersInjector.injectMembers(instance);
    // Every injection calls get() on the provider. Whether a new presenter or a shared one comes
    // back depends on the provider's scope.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<ScanWebActivity> create(MembersInjector<ToolbarBaseActivity> parentMembersInjector, Provider<BrowserPresenter> presenterProvider) {  
    return new ScanWebActivityMembersInjector(parentMembersInjector, presenterProvider);
  }
}
