/*
 * Connects a ValueConditionControl's views to its fields and handlers, and clears them on unbind.
 * bind resolves each required view by id. It routes editor actions from the edit text to
 * onEditorActionName and returns that method's boolean to the framework. It also routes debounced
 * clicks on the value text to onClickValueText. unbind sets all five fields to null.
 */
package io.drarino.tokui.controls;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class ValueConditionControl$$ViewBinder<T extends ValueConditionControl> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.value_edit_text, "field 'mValueEditText' and method 'onEditorActionName'");
    // The edit text is stored and also given an editor-action listener, so its id must refer to a
    // TextView or the cast fails.
    target.mValueEditText = finder.castView(view, R.id.value_edit_text, "field 'mValueEditText'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onEditorActionName(textView, actionId, event);
      }
    });
    view = finder.findRequiredView(source, R.id.value_text_container, "field 'mValueTextContainer'");
    target.mValueTextContainer = finder.castView(view, R.id.value_text_container, "field 'mValueTextContainer'");
    view = finder.findRequiredView(source, R.id.value_text, "field 'mValueTextView' and method 'onClickValueText'");
    target.mValueTextView = finder.castView(view, R.id.value_text, "field 'mValueTextView'");
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap does not open the popup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickValueText(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.value_text_arrow, "field 'mValueTextArrow'");
    target.mValueTextArrow = view;
    view = finder.findRequiredView(source, R.id.rule_operation, "field 'mOperationControl'");
    target.mOperationControl = finder.castView(view, R.id.rule_operation, "field 'mOperationControl'");
  }

  @Override
  public void unbind(T target) {
    target.mValueEditText = null;
    target.mValueTextContainer = null;
    target.mValueTextView = null;
    target.mValueTextArrow = null;
    target.mOperationControl = null;
  }
}
