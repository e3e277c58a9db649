package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user of an account, with that user's access to the account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleUser {
    public String userId;
    public String firstName;
    public String lastName;
    public UserDetails.AuthUserAccountAccess userAccountAccess;
}
