/*
 * Wires a SliderConditionControl to its layout. bind looks up the value text, the slider and the
 * operation picker by resource id and stores each in its package-private field. unbind sets those
 * fields back to null so the views can be released.
 */
package io.drarino.tokui.controls;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

@SuppressWarnings("unchecked")
public class SliderConditionControl$$ViewBinder<T extends SliderConditionControl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the field description, when the id is not in the layout.
    // castView then converts the view to the field's declared type and fails with the same
    // description if the type does not match.
    view = finder.findRequiredView(source, R.id.device_value, "field 'mValueTextView'");
    target.mValueTextView = finder.castView(view, R.id.device_value, "field 'mValueTextView'");
    view = finder.findRequiredView(source, R.id.device_slider, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.device_slider, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.rule_operation, "field 'mOperationControl'");
    target.mOperationControl = finder.castView(view, R.id.rule_operation, "field 'mOperationControl'");
  }

  @Override public void unbind(T target) {
    target.mValueTextView = null;
    target.mSeekBar = null;
    target.mOperationControl = null;
  }
}
