/*
 * Holds the reply of the authenticate call. Jackson fills the public fields by name and skips
 * unknown JSON properties, and both expiration values stay as unparsed strings.
 */
package io.drarino.client.kenmore.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AuthenticateResponse {
    public String sessionId;
    public String authToken;
    public String refreshToken;
    public String email;
    public String firstName;
    public String lastName;
    public String phone;
    public String zipcode;
    public String status;
    public String authTokenExpiration;
    public String refreshTokenExpiration;

}
