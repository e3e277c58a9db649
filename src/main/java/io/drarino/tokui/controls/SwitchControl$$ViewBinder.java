/*
 * Looks up the device switch by id into a SwitchControl's mSwitch field on bind, failing if the
 * layout lacks it, and sets the field to null on unbind.
 */
package io.drarino.tokui.controls;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

@SuppressWarnings("unchecked")
public class SwitchControl$$ViewBinder<T extends SwitchControl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_switch, "field 'mSwitch'");
    target.mSwitch = finder.castView(view, R.id.device_switch, "field 'mSwitch'");
  }

  @Override public void unbind(T target) {
    target.mSwitch = null;
  }
}
