/*
 * Jackson fills this from the device's versions JSON and skips unknown keys, so a version the JSON
 * leaves out stays null.
 */
package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Firmware versions of a device's parts, as display strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceVersions {
    /**
     * Each field keeps its string as sent; nothing here parses or compares versions.
     */
    public String bootloaderVersionString;
    public String applicationVersionString;
    public String deviceDescriptionVersionString;
    public String softDeviceVersionString;
    public String hubVersionString;
    public String wifiVersionString;
}
