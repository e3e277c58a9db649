/*
 * Profile update body in which the auth token and session id travel alongside the editable contact
 * fields, and unknown keys are ignored when it is read.
 */
package io.drarino.client.kenmore.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ProfileBody {
    public String authToken;
    public String sessionId;
    public String email;
    public String firstName;
    public String lastName;
    public String phone;
    public String zipcode;
}
