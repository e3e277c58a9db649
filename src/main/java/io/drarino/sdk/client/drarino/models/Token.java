package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A pending invitation token: its value (which deletes it), the credential of the user who sent
 * it, and the invitation's details as JSON text (an InvitationDetails).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Token {
    public String value;
    public String credentialId;
    public String tokenParams;
}
