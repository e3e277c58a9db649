package io.drarino.sdk.client.drarino.models;

/**
 * Asks the cloud to add the device with this activation code (scanned or typed) to the account,
 * optionally under a name.
 */
public class DeviceAssociateBody {
    public String activationCode;
    public String friendlyName;

    public DeviceAssociateBody(String activationCode, String friendlyName) {
        this.activationCode = activationCode;
        this.friendlyName = friendlyName;
    }
}
