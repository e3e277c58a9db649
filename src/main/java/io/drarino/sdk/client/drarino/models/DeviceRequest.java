package io.drarino.sdk.client.drarino.models;

/**
 * One attribute write: the attribute's id and its new value in wire form.
 */
public class DeviceRequest {
    public int attributeId;
    public String value;

    public DeviceRequest(int attributeId, String value) {
        this.attributeId = attributeId;
        this.value = value;
    }
}
