package io.drarino.sdk.client.drarino.models;

/**
 * Reported when a device has stopped answering: it is connected but sends nothing.
 */
public class DeviceMute extends DrarinoError {
}
