/*
 * Connects an AppNoticeView to its children: bind looks up the web view and stores it in the
 * target's field, then sends clicks on the notice button to onClickButton; unbind clears the field
 * again.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class AppNoticeView$$ViewBinder<T extends AppNoticeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so the layout must contain both ids.
    view = finder.findRequiredView(source, R.id.app_notice_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.app_notice_webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.app_notice_button, "method 'onClickButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickButton(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
