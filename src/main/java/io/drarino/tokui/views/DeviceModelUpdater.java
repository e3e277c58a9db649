/*
 * Callback contract for views that refresh from a DeviceModel, as DeviceInfoCardView does.
 */
package io.drarino.tokui.views;

import io.drarino.sdk.device.DeviceModel;

public interface DeviceModelUpdater {
    void updateDeviceModel(DeviceModel deviceModel);
}
