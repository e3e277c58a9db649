package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in user: the credential they sign in with, the accounts they can use and the terms
 * of service that apply to them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetails {
    public String userId;
    public Credential credential;
    public AuthUserAccountAccess[] accountAccess = new AuthUserAccountAccess[0];
    public TermsOfService[] tos = new TermsOfService[0];

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Credential {
        public static final String TYPE_EMAIL = "EMAIL";

        public String credentialId;
        public String credentialType;

        @JsonIgnore
        public boolean isTypeEmail() {
            return TYPE_EMAIL.equalsIgnoreCase(credentialType);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Account {
        public String accountId;
        public String description;
    }

    /**
     * One account the user can use, and what the user may do in it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AuthUserAccountAccess {
        public Account account;
        public AccountPrivileges privileges;
    }

    /**
     * One kind of terms ("user" for the user terms): where to read them, their current version
     * and whether the user still has to accept it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TermsOfService {
        public String tosType;
        public String url;
        public int currentVersion;
        public boolean needsAcceptance;
    }
}
