package io.drarino.tokui.theme;

import android.content.Context;
import android.graphics.ColorFilter;

import io.drarino.tokui.drawables.DeviceColorFilters;

/**
 * Tints for the rows of the activity list: the device tab and the device icon of each history
 * entry. They are taken from the device-state palette of DeviceColorFilters, the tab from its
 * background layer and the icon from its foreground layer: an entry while the device is reachable
 * uses the online colors, an entry that loses the device (unavailable, disassociated) the offline
 * colors, and an attribute change the standby colors, so changes stand out from connection events.
 */
public class ActivityColorFilters {
    public final ColorFilter tabFilter;
    public final ColorFilter iconFilter;

    public final ColorFilter attributeTabFilter;
    public final ColorFilter attributeIconFilter;

    public final ColorFilter offlineTabFilter;
    public final ColorFilter offlineIconFilter;

    public ActivityColorFilters(Context context) {
        DeviceColorFilters device = new DeviceColorFilters(context);

        tabFilter = device.backgroundOnline;
        iconFilter = device.foregroundOnline;

        attributeTabFilter = device.backgroundStandby;
        attributeIconFilter = device.foregroundStandby;

        offlineTabFilter = device.backgroundOffline;
        offlineIconFilter = device.foregroundOffline;
    }
}
