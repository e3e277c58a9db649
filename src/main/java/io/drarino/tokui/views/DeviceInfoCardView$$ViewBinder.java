/*
 * Copies the info card's two containers and four text views from the layout into the target's
 * fields. It also puts a long-click listener on the firmware version text that calls the target's
 * onClickFirmwareVersion. Each lookup is required, so ButterKnife throws when an id is missing,
 * and the quoted description appears in that error. Unbinding nulls the six fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class DeviceInfoCardView$$ViewBinder<T extends DeviceInfoCardView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mDeviceInfoContainer = finder.castView((View) finder.findRequiredView(source, R.id.device_info_container, "field 'mDeviceInfoContainer'"), R.id.device_info_container, "field 'mDeviceInfoContainer'");
        target.mDeviceInfoItemsContainer = finder.castView((View) finder.findRequiredView(source, R.id.device_info_items_container, "field 'mDeviceInfoItemsContainer'"), R.id.device_info_items_container, "field 'mDeviceInfoItemsContainer'");
        // The firmware text view is looked up once and used both for the field and for the
        // listener. That is why its description names both the field and the method.
        View view = (View) finder.findRequiredView(source, R.id.device_firmware_version_text, "field 'mDeviceFirmwareVersionText' and method 'onClickFirmwareVersion'");
        target.mDeviceFirmwareVersionText = finder.castView(view, R.id.device_firmware_version_text, "field 'mDeviceFirmwareVersionText'");
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed when the target returns true, which
                // onClickFirmwareVersion always does.
                return target.onClickFirmwareVersion(v);
            }
        });
        target.mDeviceIdText = finder.castView((View) finder.findRequiredView(source, R.id.device_id_text, "field 'mDeviceIdText'"), R.id.device_id_text, "field 'mDeviceIdText'");
        target.mMacAddressText = finder.castView((View) finder.findRequiredView(source, R.id.device_mac_address_text, "field 'mMacAddressText'"), R.id.device_mac_address_text, "field 'mMacAddressText'");
        target.mSerialNumberText = finder.castView((View) finder.findRequiredView(source, R.id.device_serial_number_text, "field 'mSerialNumberText'"), R.id.device_serial_number_text, "field 'mSerialNumberText'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared. The long-click listener set in bind stays on the firmware
        // text view.
        target.mDeviceInfoContainer = null;
        target.mDeviceInfoItemsContainer = null;
        target.mDeviceFirmwareVersionText = null;
        target.mDeviceIdText = null;
        target.mMacAddressText = null;
        target.mSerialNumberText = null;
    }
}
