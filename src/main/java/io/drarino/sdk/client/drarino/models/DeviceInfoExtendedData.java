package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Hardware details of a device, as its hub reported them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfoExtendedData {
    public ExtendedData extendedData;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ExtendedData {
        public String wifiMac;
        public String serialNumber;
    }
}
