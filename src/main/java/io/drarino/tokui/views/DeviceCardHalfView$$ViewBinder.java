/*
 * Extends the DeviceCardView binder: after the base bindings, it fills the two face views and
 * attaches debounced click listeners. device_controls_button calls onClickDeviceControlsButton,
 * and both device_settings_button and device_gauge call onClickDeviceSettingsButton.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DeviceCardHalfView$$ViewBinder<T extends DeviceCardHalfView> extends DeviceCardView$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The base bindings run first, so fields declared in DeviceCardView are already set when this
    // class's are filled.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.card_device_settings, "field 'mDeviceSettingsView'");
    // The faces are stored as plain View fields, so no cast is needed.
    target.mDeviceSettingsView = view;
    view = finder.findRequiredView(source, R.id.card_device_controls, "field 'mDeviceControlsView'");
    target.mDeviceControlsView = view;
    view = finder.findRequiredView(source, R.id.device_controls_button, "method 'onClickDeviceControlsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickDeviceControlsButton();
      }
    });
    view = finder.findRequiredView(source, R.id.device_settings_button, "method 'onClickDeviceSettingsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickDeviceSettingsButton();
      }
    });
    // The gauge is wired to the same handler as the settings button, so tapping it also flips to
    // the settings face.
    view = finder.findRequiredView(source, R.id.device_gauge, "method 'onClickDeviceSettingsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickDeviceSettingsButton();
      }
    });
  }

  @Override public void unbind(T target) {
    // The base fields are cleared first, then this class's two face fields.
    super.unbind(target);

    target.mDeviceSettingsView = null;
    target.mDeviceControlsView = null;
  }
}
