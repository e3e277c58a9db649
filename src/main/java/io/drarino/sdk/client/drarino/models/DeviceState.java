package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device as the cloud holds it: who it is, which profile describes it, whether it is reachable,
 * and the current values of its attributes (attribute id to wire value, both as strings).
 *
 * <pre>
 * {"deviceId": "ac-1", "accountId": "acc-1", "name": "Bedroom", "profileId": "ac-profile-1",
 *  "available": true, "direct": true, "developerDevice": false, "rssi": -52,
 *  "otaInProgress": false, "otaProgress": 0,
 *  "location": {...Location}, "versions": {...DeviceVersions},
 *  "attributes": {"1": "1", "2": "0", "3": "24.0", "4": "27.5", "5": "2"},
 *  "updatedAt": 1514764800000}
 * </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceState {
    public String deviceId;
    public String accountId;
    public String name;
    public String profileId;

    /**
     * The cloud can reach the device now.
     */
    public boolean available;

    /**
     * The device is connected to the cloud on its own (Wi-Fi); false when it is reached through a
     * phone or hub over Bluetooth.
     */
    public boolean direct;

    public boolean developerDevice;

    /**
     * Signal strength of the device's link, in dBm.
     */
    public int rssi;

    public boolean otaInProgress;

    /**
     * Firmware update progress in percent, while otaInProgress.
     */
    public int otaProgress;

    public Location location;
    public DeviceVersions versions;
    public Map<String, String> attributes = new LinkedHashMap<>();

    /**
     * When the cloud last changed this state, in milliseconds since the epoch.
     */
    public long updatedAt;
}
