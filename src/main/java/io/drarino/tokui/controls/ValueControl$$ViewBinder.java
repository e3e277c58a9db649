/*
 * Connects a ValueControl's views to its fields and handlers, and clears them on unbind. bind
 * resolves each required view by id and gives the value text a debounced click listener that calls
 * onClickValueText. The edit text forwards editor actions, returning the handler's result, and
 * focus changes to the control. unbind sets all four fields to null.
 */
package io.drarino.tokui.controls;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class ValueControl$$ViewBinder<T extends ValueControl> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.value_text, "field 'mValueTextView' and method 'onClickValueText'");
    target.mValueTextView = finder.castView(view, R.id.value_text, "field 'mValueTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickValueText(clickedView);
      }
    });
    // The description names the field and both methods, so a missing view reports all three
    // bindings that depend on it.
    view = finder.findRequiredView(source, R.id.value_edit_text, "field 'mValueEditText', method 'onValueEditTextAction', and method 'onValueEditTextFocusChanged'");
    target.mValueEditText = finder.castView(view, R.id.value_edit_text, "field 'mValueEditText'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onValueEditTextAction(textView, actionId, event);
      }
    });
    // Only the new focus state is passed on; the view argument is dropped because the handler
    // takes a boolean.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.onValueEditTextFocusChanged(hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.value_text_container, "field 'mValueTextContainer'");
    target.mValueTextContainer = finder.castView(view, R.id.value_text_container, "field 'mValueTextContainer'");
    view = finder.findRequiredView(source, R.id.value_text_arrow, "field 'mValueTextArrow'");
    target.mValueTextArrow = view;
  }

  @Override
  public void unbind(T target) {
    target.mValueTextView = null;
    target.mValueEditText = null;
    target.mValueTextContainer = null;
    target.mValueTextArrow = null;
  }
}
