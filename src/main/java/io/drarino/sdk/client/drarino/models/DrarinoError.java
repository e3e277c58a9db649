package io.drarino.sdk.client.drarino.models;

/**
 * Base of the errors a device model reports (a device's own status, a muted device, a failed API
 * call). Views tell them apart by their class.
 */
public class DrarinoError {
}
