/*
 * Binds TermsOfServiceView's two buttons and web view by resource id when ButterKnife.bind runs on
 * that view. Button taps go to its onClickSignout and onClickAccept handlers, and unbind clears
 * the same three fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class TermsOfServiceView$$ViewBinder<T extends TermsOfServiceView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the handler, so a layout without this view fails
    // with a message that points at both.
    view = finder.findRequiredView(source, R.id.signout_tos, "field 'mSignOutTos' and method 'onClickSignout'");
    target.mSignOutTos = finder.castView(view, R.id.signout_tos, "field 'mSignOutTos'");
    // A DebouncingOnClickListener drops a repeat tap that arrives before the previous click has
    // been handled, so a double tap sends one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickSignout(v);
      }
    });
    view = finder.findRequiredView(source, R.id.accept_tos, "field 'mAcceptTos' and method 'onClickAccept'");
    target.mAcceptTos = finder.castView(view, R.id.accept_tos, "field 'mAcceptTos'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickAccept(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tos_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.tos_webview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mSignOutTos = null;
    target.mAcceptTos = null;
    target.mWebView = null;
  }
}
