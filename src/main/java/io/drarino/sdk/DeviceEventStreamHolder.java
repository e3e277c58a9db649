/*
 * Static slot holding one DeviceEventStream for the whole process. getEventStream returns null
 * until setEventStream stores one, and a later set replaces it.
 */
package io.drarino.sdk;

import io.drarino.sdk.device.DeviceEventStream;

public class DeviceEventStreamHolder {
    private static DeviceEventStream eventStream;

    public static DeviceEventStream getEventStream() {
        return eventStream;
    }

    public static void setEventStream(DeviceEventStream stream) {
        DeviceEventStreamHolder.eventStream = stream;
    }
}
