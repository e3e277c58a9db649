package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import io.drarino.sdk.device.DeviceProfile;

/**
 * The device an association added: its id, its profile and its state snapshot as the cloud holds
 * it (kept as JSON for the device collection to read).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceAssociateResponse {
    public String deviceId;
    public boolean developerDevice;
    public JsonNode deviceState;
    public DeviceProfile profile;
}
