/*
 * Dagger members injector for ScanWebFragment: it runs the given WebViewTabFragment injector on
 * the same instance, then sets the fragment's presenter from a provider.
 */
package com.netease.financial.module.browser.scan;

import com.netease.financial.module.browser.BrowserPresenter;
import com.netease.financial.module.web.WebViewTabFragment;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ScanWebFragmentMembersInjector implements MembersInjector<ScanWebFragment> {
    private final MembersInjector<WebViewTabFragment> parentMembersInjector;
    private final Provider<BrowserPresenter> presenterProvider;
    
    public ScanWebFragmentMembersInjector(MembersInjector<WebViewTabFragment> parentMembersInjector, Provider<BrowserPresenter> presenterProvider) {  
    // These null checks run only when the JVM has assertions enabled; otherwise null arguments are
    // stored unchecked.
    assert parentMembersInjector != null;
    this.parentMembersInjector = parentMembersInjector;  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;  
  }

  @Override
  public void injectMembers(ScanWebFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are filled before the presenter is assigned.
    parentMembersInjector.injectMembers(instance);
    // get() is called once for each injectMembers call.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<ScanWebFragment> create(MembersInjector<WebViewTabFragment> parentMembersInjector, Provider<BrowserPresenter> presenterProvider) {  
    return new ScanWebFragmentMembersInjector(parentMembersInjector, presenterProvider);
  }
}
