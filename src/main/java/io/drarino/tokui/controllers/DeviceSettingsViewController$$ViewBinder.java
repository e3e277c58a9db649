/*
 * Connects the settings controller's fields and handler methods to the views of its inflated
 * layout, and clears those fields again. bind looks up each required view by id, casts it to the
 * field's declared type and assigns it. It then attaches listeners that pass clicks and editor
 * actions on to the controller's handler methods. unbind nulls the view fields so the controller
 * no longer holds the views. bind needs the layout to exist, so the controller calls
 * ButterKnife.bind from createView right after inflating.
 */
package io.drarino.tokui.controllers;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DeviceSettingsViewController$$ViewBinder<T extends DeviceSettingsViewController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error when the id is not in the layout; the description string
    // names the field and method that need the view, for that error's message.
    view = finder.findRequiredView(source, R.id.device_settings_name, "field 'mNameView' and method 'onClickDeviceNameButton'");
    // castView returns the view typed as the field's declared class, here the name label.
    target.mNameView = finder.castView(view, R.id.device_settings_name, "field 'mNameView'");
    // The debouncing listener ignores clicks that arrive before the previous click's reset, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDeviceNameButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_settings_name_edit, "field 'mNameEditText' and method 'onEditorActionName'");
    target.mNameEditText = finder.castView(view, R.id.device_settings_name_edit, "field 'mNameEditText'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionName(p0, p1, p2);
      }
    });
    view = finder.findRequiredView(source, R.id.location_container, "field 'mLocationContainer'");
    // The container field is a plain View, so it is assigned without a cast.
    target.mLocationContainer = view;
    view = finder.findRequiredView(source, R.id.address_text, "field 'mAddressText'");
    target.mAddressText = finder.castView(view, R.id.address_text, "field 'mAddressText'");
    view = finder.findRequiredView(source, R.id.remove_device_button, "field 'mRemoveDeviceButton' and method 'onClickRemoveDeviceButton'");
    target.mRemoveDeviceButton = finder.castView(view, R.id.remove_device_button, "field 'mRemoveDeviceButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRemoveDeviceButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.offline_schedule_button, "field 'mOfflineScheduleButton' and method 'onClickOfflineSchedule'");
    target.mOfflineScheduleButton = finder.castView(view, R.id.offline_schedule_button, "field 'mOfflineScheduleButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // onClickOfflineSchedule takes no parameters, so the clicked view is not passed on.
        target.onClickOfflineSchedule();
      }
    });
    view = finder.findRequiredView(source, R.id.device_wifi_setup_button, "field 'mWifiSetupButton' and method 'onClickHubSetupButton'");
    target.mWifiSetupButton = finder.castView(view, R.id.device_wifi_setup_button, "field 'mWifiSetupButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickHubSetupButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_wifi_settings_container, "field 'mWifiSettingsContainer'");
    target.mWifiSettingsContainer = view;
    view = finder.findRequiredView(source, R.id.wifi_ssid_text, "field 'mWifiSSIDText'");
    target.mWifiSSIDText = finder.castView(view, R.id.wifi_ssid_text, "field 'mWifiSSIDText'");
    view = finder.findRequiredView(source, R.id.wifi_rssi_text, "field 'mWifiRSSIText'");
    target.mWifiRSSIText = finder.castView(view, R.id.wifi_rssi_text, "field 'mWifiRSSIText'");
    view = finder.findRequiredView(source, R.id.wifi_bars_view, "field 'mWifiBarsView'");
    target.mWifiBarsView = finder.castView(view, R.id.wifi_bars_view, "field 'mWifiBarsView'");
    view = finder.findRequiredView(source, R.id.device_firmware_version_text, "field 'mFirmwareVersionText'");
    target.mFirmwareVersionText = finder.castView(view, R.id.device_firmware_version_text, "field 'mFirmwareVersionText'");
    // This button and the edit-address button are looked up only to attach listeners; they have no
    // fields, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.device_activity_button, "method 'onClickDeviceActivityButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDeviceActivityButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_address_button, "method 'onClickEditLocationButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickEditLocationButton(p0);
      }
    });
  }

  /**
   * Only field references are cleared; the click and editor listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mNameView = null;
    target.mNameEditText = null;
    target.mLocationContainer = null;
    target.mAddressText = null;
    target.mRemoveDeviceButton = null;
    target.mOfflineScheduleButton = null;
    target.mWifiSetupButton = null;
    target.mWifiSettingsContainer = null;
    target.mWifiSSIDText = null;
    target.mWifiRSSIText = null;
    target.mWifiBarsView = null;
    target.mFirmwareVersionText = null;
  }
}
