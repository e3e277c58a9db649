/*
 * Wires OnboardingView's skip button for ButterKnife. bind finds the required button_skip view in
 * the source, failing with the given message if it is absent, and attaches a debouncing click
 * listener that calls onClickSkip on the target. unbind has nothing to release.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class OnboardingView$$ViewBinder<T extends OnboardingView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_skip, "method 'onClickSkip'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickSkip();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
