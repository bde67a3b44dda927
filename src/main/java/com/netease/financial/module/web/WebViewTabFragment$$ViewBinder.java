/*
 * Binds and releases the fragment's web view field for ButterKnife: bind looks up the required
 * R.id.webView view in the source and casts it into target.webView, and unbind sets that field
 * back to null.
 */
package com.netease.financial.module.web;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.netease.financial.R;

public class WebViewTabFragment$$ViewBinder<T extends com.netease.financial.module.web.WebViewTabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.webView = null;
  }
}
