/*
 * Request body pairing email and password, used for authentication and for requesting an
 * account-creation token.
 */
package io.drarino.client.kenmore.models;

public class EmailPasswordBody {
    public String email;
    public String password;

    public EmailPasswordBody(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
