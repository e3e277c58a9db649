/*
 * Connects RuleCriteriaOperationView to its layout. bind finds the required operation button,
 * stores it in mOperationButton and sends its debounced clicks to onClickOperationButton; unbind
 * clears the field.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class RuleCriteriaOperationView$$ViewBinder<T extends RuleCriteriaOperationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is required, so the layout must contain operation_button or binding fails with
    // this description in the message.
    view = finder.findRequiredView(source, R.id.operation_button, "field 'mOperationButton' and method 'onClickOperationButton'");
    target.mOperationButton = finder.castView(view, R.id.operation_button, "field 'mOperationButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickOperationButton(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mOperationButton = null;
  }
}
