/*
 * Attaches VerifyEmailView's title bar and next-step label to their fields, and sends clicks on
 * the resend and left menu buttons to the view's handlers. Neither button is kept in a field, so
 * unbind clears only the two fields and leaves the listeners in place.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class VerifyEmailView$$ViewBinder<T extends VerifyEmailView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.next_step_label, "field 'mNextStepLabel'");
    target.mNextStepLabel = finder.castView(view, R.id.next_step_label, "field 'mNextStepLabel'");
    // Looked up only for its click listener; a missing resend button still fails binding, because
    // the lookup is required.
    view = finder.findRequiredView(source, R.id.resend_email_button, "method 'onClickResendEmail'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickResendEmail(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.left_menu_button, "method 'onClickCancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickCancel(clicked);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mNextStepLabel = null;
  }
}
