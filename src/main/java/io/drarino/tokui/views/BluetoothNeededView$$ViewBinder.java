/*
 * Wires a BluetoothNeededView to its inflated layout. bind looks up each required child by id,
 * casts it to the field's declared type and stores it on the target. It then attaches click
 * listeners that forward to the view's turn-on and cancel handlers. unbind clears the stored view
 * fields so the target no longer holds them.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class BluetoothNeededView$$ViewBinder<T extends BluetoothNeededView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails if its id is missing from source, so every listed id must exist in the
   * layout. The quoted text names the field or method in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.bluetooth_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.bluetooth_progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.bluetooth_needed_message_label, "field 'mBluetoothMessage'");
    target.mBluetoothMessage = finder.castView(view, R.id.bluetooth_needed_message_label, "field 'mBluetoothMessage'");
    view = finder.findRequiredView(source, R.id.bluetooth_needed_title_label, "field 'mBluetoothTitle'");
    target.mBluetoothTitle = finder.castView(view, R.id.bluetooth_needed_title_label, "field 'mBluetoothTitle'");
    view = finder.findRequiredView(source, R.id.device_gauge_view, "field 'mDeviceView'");
    target.mDeviceView = finder.castView(view, R.id.device_gauge_view, "field 'mDeviceView'");
    view = finder.findRequiredView(source, R.id.generic_connect_phone, "field 'mGenericPhone'");
    // There is no cast here because the field is a plain View, so any view type with this id is
    // accepted.
    target.mGenericPhone = view;
    view = finder.findRequiredView(source, R.id.generic_phone_beacon_container, "field 'mGenericPhoneBeaconContainer'");
    target.mGenericPhoneBeaconContainer = finder.castView(view, R.id.generic_phone_beacon_container, "field 'mGenericPhoneBeaconContainer'");
    view = finder.findRequiredView(source, R.id.device_connect_phone, "field 'mDevicePhone'");
    target.mDevicePhone = view;
    view = finder.findRequiredView(source, R.id.device_phone_beacon_container, "field 'mDevicePhoneBeacon'");
    target.mDevicePhoneBeacon = finder.castView(view, R.id.device_phone_beacon_container, "field 'mDevicePhoneBeacon'");
    view = finder.findRequiredView(source, R.id.button_bluetooth_spacer, "field 'mButtonSpacer'");
    target.mButtonSpacer = view;
    view = finder.findRequiredView(source, R.id.button_turn_on_bluetooth, "method 'onClickTurnOnBluetooth'");
    // The debouncing listener drops repeat taps that arrive in quick succession, so a double tap
    // calls onClickTurnOnBluetooth once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickTurnOnBluetooth();
      }
    });
    view = finder.findRequiredView(source, R.id.left_menu_button, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickCancel();
      }
    });
  }

  /**
   * Only the ten view fields are cleared. The two click listeners set in bind stay on their views
   * and keep a reference to the target.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mProgress = null;
    target.mBluetoothMessage = null;
    target.mBluetoothTitle = null;
    target.mDeviceView = null;
    target.mGenericPhone = null;
    target.mGenericPhoneBeaconContainer = null;
    target.mDevicePhone = null;
    target.mDevicePhoneBeacon = null;
    target.mButtonSpacer = null;
  }
}
