package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Body of the account calls of the DRARINO provider: a new user's email, password and name, or
 * only the email for password reset and verification mails. Unset fields are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserAccountBody {
    public String email;
    public String password;
    public String firstName;
    public String lastName;

    public UserAccountBody(String email) {
        this.email = email;
    }
}
