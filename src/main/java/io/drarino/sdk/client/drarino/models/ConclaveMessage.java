package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * One line of the device event stream. Which fields are set depends on the type:
 * <ul>
 * <li>snapshot: accountId, devices (all of the account's devices); without devices the client
 * loads the device list from the API instead;</li>
 * <li>device: device (a device was added, or its name, reachability, profile ... changed);</li>
 * <li>attributes: deviceId, attributes (attribute id to wire value) and, when they confirm a
 * write, its requestId;</li>
 * <li>deleted: deviceId;</li>
 * <li>error: deviceId, status (such as "Status::FAIL");</li>
 * <li>mute: deviceId (the device is connected but has stopped answering);</li>
 * <li>invalidate: kind (such as "users" or "devices"): data of that kind must be loaded again;</li>
 * <li>ping: nothing; keeps the connection alive.</li>
 * </ul>
 * sequence grows by one with every message of an account (ping carries none, 0).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConclaveMessage {
    public static final String SNAPSHOT = "snapshot";
    public static final String DEVICE = "device";
    public static final String ATTRIBUTES = "attributes";
    public static final String DELETED = "deleted";
    public static final String ERROR = "error";
    public static final String MUTE = "mute";
    public static final String INVALIDATE = "invalidate";
    public static final String PING = "ping";

    public String type;
    public long sequence;
    public String accountId;
    public String deviceId;
    public DeviceState device;
    public DeviceState[] devices;
    public Map<String, String> attributes;
    public String requestId;
    public String status;
    public String kind;

    public boolean isType(String t) {
        return t.equalsIgnoreCase(type);
    }
}
