/*
 * Binds WelcomeView's title bar and continue button to its fields, and sends clicks on the
 * continue and left menu buttons to onClickContinue and onClickCancel. unbind clears the two
 * fields only.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class WelcomeView$$ViewBinder<T extends WelcomeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    // The continue button is stored in a field and given a click listener, both from this one
    // lookup.
    view = finder.findRequiredView(source, R.id.welcome_continue, "field 'mContinueButton' and method 'onClickContinue'");
    target.mContinueButton = finder.castView(view, R.id.welcome_continue, "field 'mContinueButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickContinue(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.left_menu_button, "method 'onClickCancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          // Unlike the continue handler, cancel takes no view argument, so the clicked view is not
          // passed on.
          target.onClickCancel();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mContinueButton = null;
  }
}
