package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where a device is: latitude and longitude as decimal degree strings, the address lines found for
 * that point, and how the point was chosen ("USER_DEFINED_LOCATION" or "INITIAL_DEVICE_ASSOCIATE").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {
    public String latitude;
    public String longitude;
    public String[] formattedAddressLines;
    public String locationSourceType;
}
