/*
 * Wires AddNestView's three layout children into its fields after inflation and clears them again
 * on unbind. findRequiredView fails with the quoted field description when an id is missing.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class AddNestView$$ViewBinder<T extends AddNestView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.web_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.web_progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.web_loading_container, "field 'mLoadingContainer'");
    // The loading container is kept as a plain View, so it skips the castView type check used for
    // the other two.
    target.mLoadingContainer = view;
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.mProgress = null;
    target.mLoadingContainer = null;
  }
}
