/*
 * Static slot holding one DeviceCollection for the whole process. getDevices returns null until
 * setDevices stores one, and a later set replaces it.
 */
package io.drarino.sdk;

import io.drarino.sdk.device.DeviceCollection;

public class DeviceCollectionHolder {
    private static DeviceCollection devices;

    public static DeviceCollection getDevices() {
        return devices;
    }

    public static void setDevices(DeviceCollection devices) {
        DeviceCollectionHolder.devices = devices;
    }
}
