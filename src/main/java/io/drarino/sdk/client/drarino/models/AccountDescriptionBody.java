package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The account's display name, sent to and echoed back by the account description endpoint.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDescriptionBody {
    public String description;
}
