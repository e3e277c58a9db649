package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An error status a device reported, such as "Status::FAIL" or "Status::TIMED_OUT".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceError extends DrarinoError {
    public String status;
}
