/*
 * Request body carrying only an email address, for the reset, verify and regenerate calls.
 */
package io.drarino.client.kenmore.models;

public class EmailBody {
    public String email;

    public EmailBody(String email) {
        this.email = email;
    }
}
