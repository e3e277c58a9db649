/*
 * Connects a WifiConnectHexView to its layout: bind stores the three state containers, the error
 * text and the progress view, and attaches debounced click handlers to the next and try-again
 * buttons. The buttons have no fields and are looked up only to forward clicks to onClickNext and
 * onClickTryAgain. unbind nulls the five stored views and leaves the listeners in place.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class WifiConnectHexView$$ViewBinder<T extends WifiConnectHexView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.connecting_progress_container, "field 'mProgressContainer'");
    target.mProgressContainer = view;
    view = finder.findRequiredView(source, R.id.connecting_success_container, "field 'mSuccessContainer'");
    target.mSuccessContainer = view;
    view = finder.findRequiredView(source, R.id.connecting_error_container, "field 'mErrorContainer'");
    target.mErrorContainer = view;
    view = finder.findRequiredView(source, R.id.wifi_error_text, "field 'mErrorTextView'");
    target.mErrorTextView = finder.castView(view, R.id.wifi_error_text, "field 'mErrorTextView'");
    view = finder.findRequiredView(source, R.id.wifi_progress_view, "field 'mWifiProgressView'");
    // castView narrows the found view to WifiProgressView, so the layout must use that type for
    // this id.
    target.mWifiProgressView = finder.castView(view, R.id.wifi_progress_view, "field 'mWifiProgressView'");
    view = finder.findRequiredView(source, R.id.next_button, "method 'onClickNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClickNext(v);
      }
    });
    view = finder.findRequiredView(source, R.id.try_again_button, "method 'onClickTryAgain'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClickTryAgain(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mProgressContainer = null;
    target.mSuccessContainer = null;
    target.mErrorContainer = null;
    target.mErrorTextView = null;
    target.mWifiProgressView = null;
  }
}
