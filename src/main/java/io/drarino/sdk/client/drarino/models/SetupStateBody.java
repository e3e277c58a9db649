package io.drarino.sdk.client.drarino.models;

/**
 * Reports how far a device's setup got. A new body reports setup as complete, which is what a
 * device that needs no Wi-Fi setup reports right after association.
 */
public class SetupStateBody {
    public static final String STATE_COMPLETE = "COMPLETE";

    public String setupState = STATE_COMPLETE;
}
