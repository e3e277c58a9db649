/*
 * Connects a SliderControl to its layout. bind looks up the value text and the slider by id into
 * its fields, and unbind sets both back to null.
 */
package io.drarino.tokui.controls;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

@SuppressWarnings("unchecked")
public class SliderControl$$ViewBinder<T extends SliderControl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_value, "field 'mValueTextView'");
    target.mValueTextView = finder.castView(view, R.id.device_value, "field 'mValueTextView'");
    // Fails with a message naming mSeekBar when the layout lacks this id or the view is not a
    // RangeSeekBar.
    view = finder.findRequiredView(source, R.id.device_slider, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.device_slider, "field 'mSeekBar'");
  }

  @Override public void unbind(T target) {
    target.mValueTextView = null;
    target.mSeekBar = null;
  }
}
