package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The users of an account and the invitations still pending for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountUserSummary {
    public SimpleUser[] users = new SimpleUser[0];
    public Token[] invitations = new Token[0];
}
