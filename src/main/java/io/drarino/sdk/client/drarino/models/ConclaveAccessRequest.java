package io.drarino.sdk.client.drarino.models;

/**
 * Asks the cloud for access to an account's device event stream. A null accountId asks for the
 * account the cloud chooses for the user (the one the user owns, else the first one).
 *
 * <pre>
 * {"accountId": "acc-1", "userId": "user-1", "clientType": "android", "installationId": "9b2e...",
 *  "sessionTracing": false}
 * </pre>
 */
public class ConclaveAccessRequest {
    public String accountId;
    public String userId;
    public String clientType;
    public String installationId;
    public boolean sessionTracing;

    public ConclaveAccessRequest() {
    }

    public ConclaveAccessRequest(String accountId, String userId, String clientType, String installationId,
                                 boolean sessionTracing) {
        this.accountId = accountId;
        this.userId = userId;
        this.clientType = clientType;
        this.installationId = installationId;
        this.sessionTracing = sessionTracing;
    }

    public boolean sameAs(ConclaveAccessRequest other) {
        return other != null
                && equal(accountId, other.accountId)
                && equal(userId, other.userId)
                && equal(clientType, other.clientType)
                && equal(installationId, other.installationId)
                && sessionTracing == other.sessionTracing;
    }

    private static boolean equal(String a, String b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
