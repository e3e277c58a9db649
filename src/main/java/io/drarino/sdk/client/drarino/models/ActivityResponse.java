package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of an account's or a device's activity history. historyType tells what happened
 * (ATTRIBUTE, AVAILABLE, UNAVAILABLE, ASSOCIATE, DISASSOCIATE); for ATTRIBUTE the attribute's label
 * and new value are given. createdTimestamp is in milliseconds since the epoch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityResponse {
    public String historyId;
    public String historyType;
    public long createdTimestamp;
    public String deviceFriendlyName;
    public String deviceIcon;
    public String attributeLabel;
    public String attributeValue;
}
