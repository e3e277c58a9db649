package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A device's new name; the cloud answers with the name it stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NameDeviceBody {
    public String friendlyName;

    public NameDeviceBody(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * For Jackson, which fills the field from the cloud's answer.
     */
    private NameDeviceBody() {
    }
}
