package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What a user may do in an account: owners manage users, writers change devices and rules.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountPrivileges {
    public boolean owner;
    public boolean canWrite;
}
