package io.drarino.sdk;

import io.drarino.sdk.device.DeviceCollection;
import io.drarino.sdk.device.DeviceModel;

/**
 * Finds devices by id in the app's device collection (the one DeviceCollectionHolder holds).
 */
public class DeviceRegistry {

    private static final DeviceRegistry INSTANCE = new DeviceRegistry();

    private DeviceRegistry() {
    }

    public static DeviceRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The device, or null when it isn't in the collection or there is no collection yet.
     */
    public DeviceModel getModel(String deviceId) {
        DeviceCollection devices = DeviceCollectionHolder.getDevices();
        return (devices != null) ? devices.getModel(deviceId) : null;
    }
}
