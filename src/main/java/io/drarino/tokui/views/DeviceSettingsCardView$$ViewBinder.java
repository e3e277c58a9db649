/*
 * Connects a DeviceSettingsCardView to the views in its layout. bind looks up each view by id,
 * stores it in the matching field of the card, and routes clicks and editor actions back to the
 * card's handlers. Name-label clicks go to onClickDeviceName. The network text, the location
 * button and the optional remove button all share onClickButton. Editor actions on the name field
 * go to onEditorActionName. unbind clears the stored fields.
 */
package io.drarino.tokui.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DeviceSettingsCardView$$ViewBinder<T extends io.drarino.tokui.views.DeviceSettingsCardView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails, with its description string in the error, when the id is
   * absent from source. So any layout inflated as this card must contain every id here except
   * remove_device_button.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_name_text, "field 'mDeviceNameText' and method 'onClickDeviceName'");
    target.mDeviceNameText = finder.castView(view, R.id.device_name_text, "field 'mDeviceNameText'");
    // The debouncing listener filters rapid repeated taps, so a burst of taps on the name opens
    // the editor once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDeviceName();
      }
    });
    view = finder.findRequiredView(source, R.id.device_network_text, "field 'mDeviceNetworkText'");
    target.mDeviceNetworkText = finder.castView(view, R.id.device_network_text, "field 'mDeviceNetworkText'");
    // Clicks pass the tapped view to onClickButton, which the location and remove buttons also
    // use, so the presenter must tell the three apart by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_wifi_bars, "field 'mDeviceSignalBarsView'");
    target.mDeviceSignalBarsView = finder.castView(view, R.id.device_wifi_bars, "field 'mDeviceSignalBarsView'");
    view = finder.findRequiredView(source, R.id.device_settings_name_edit, "field 'mDeviceNameEditText' and method 'onEditorActionName'");
    target.mDeviceNameEditText = finder.castView(view, R.id.device_settings_name_edit, "field 'mDeviceNameEditText'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionName(p0, p1, p2);
      }
    });
    view = finder.findRequiredView(source, R.id.location_container, "field 'mLocationContainer'");
    // Stored without castView because the field is declared as a plain View.
    target.mLocationContainer = view;
    view = finder.findRequiredView(source, R.id.device_network_container, "field 'mDeviceNetworkContainer'");
    target.mDeviceNetworkContainer = view;
    view = finder.findRequiredView(source, R.id.device_location_button, "field 'mDeviceLocationText'");
    target.mDeviceLocationText = finder.castView(view, R.id.device_location_button, "field 'mDeviceLocationText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_settings_container, "field 'mDeviceSettingsContainer'");
    target.mDeviceSettingsContainer = finder.castView(view, R.id.device_settings_container, "field 'mDeviceSettingsContainer'");
    view = finder.findRequiredView(source, R.id.device_settings_items_container, "field 'mDeviceSettingsItemsContainer'");
    target.mDeviceSettingsItemsContainer = finder.castView(view, R.id.device_settings_items_container, "field 'mDeviceSettingsItemsContainer'");
    // An optional lookup, so a layout without a remove button simply skips the listener. No field
    // holds this view, so unbind has nothing to clear for it.
    view = finder.findOptionalView(source, R.id.remove_device_button, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClickButton(p0);
        }
      });
    }
  }

  /**
   * Drops the nine view references held by the card. Listeners attached in bind are left on the
   * views.
   */
  @Override public void unbind(T target) {
    target.mDeviceNameText = null;
    target.mDeviceNetworkText = null;
    target.mDeviceSignalBarsView = null;
    target.mDeviceNameEditText = null;
    target.mLocationContainer = null;
    target.mDeviceNetworkContainer = null;
    target.mDeviceLocationText = null;
    target.mDeviceSettingsContainer = null;
    target.mDeviceSettingsItemsContainer = null;
  }
}
