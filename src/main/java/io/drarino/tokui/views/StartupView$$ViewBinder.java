/*
 * Connects the clickable views of a StartupView layout to its handler methods. bind looks up each
 * view by id in the source and attaches a debouncing click listener that calls the matching method
 * on the target. A missing view is reported with the method name in the message.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class StartupView$$ViewBinder<T extends StartupView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logo_view, "method 'onClickLogo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickLogo(v);
      }
    });
    view = finder.findRequiredView(source, R.id.gate_login_button, "method 'onClickGoToLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickGoToLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.gate_create_account_button, "method 'onClickGoToCreateAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickGoToCreateAccount();
      }
    });
  }

  /**
   * Nothing is detached here, so the click listeners set in bind stay attached after unbind.
   */
  @Override public void unbind(T target) {
  }
}
