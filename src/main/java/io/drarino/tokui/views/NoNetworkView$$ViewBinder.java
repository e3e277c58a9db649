/*
 * Binds a NoNetworkView's retry button to its field and sends its debounced clicks to
 * onClickRetry; unbind clears the field again but leaves the click listener on the button.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class NoNetworkView$$ViewBinder<T extends io.drarino.tokui.views.NoNetworkView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The button is required, so a layout without this id fails at bind time.
    view = finder.findRequiredView(source, R.id.no_network_retry_button, "field 'mRetryButton' and method 'onClickRetry'");
    target.mRetryButton = finder.castView(view, R.id.no_network_retry_button, "field 'mRetryButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickRetry(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRetryButton = null;
  }
}
