package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Tells the app that data of one kind (such as the account's users) changed in the cloud and must
 * be loaded again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvalidateMessage {
    public String kind;
}
