package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * An invitation to join an account: who invites whom, with which privileges and for how long
 * (timestamps in milliseconds; 0 means unlimited). The cloud keeps it as the pending token's
 * tokenParams.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvitationDetails {
    public String targetEmail;
    public String customMessage;
    public String targetLocale;
    public String sourceAccountId;
    public String sourceUserId;
    public long startAccessTimestamp;
    public long endAccessTimestamp;
    public Map<String, String> params;
    public AccountPrivileges accountPrivilegesDto;
}
