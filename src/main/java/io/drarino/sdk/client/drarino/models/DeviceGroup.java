package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A named set of the account's devices.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceGroup {
    public String groupId;
    public String name;
    public String[] deviceIds = new String[0];
}
