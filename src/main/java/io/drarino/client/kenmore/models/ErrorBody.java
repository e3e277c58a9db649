/*
 * Maps an error reply whose nested Status holds a numeric code, an error code and a message, with
 * unknown JSON properties skipped at both levels.
 */
package io.drarino.client.kenmore.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ErrorBody {
    public static final String ERROR_PASSWORD_SECURITY_THEATER = "password doesn't meet security requirement";
    public Status responseStatus;

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Status {
        public int code;
        public String errorCode;
        public String errorMessage;

        /**
         * Binds the misspelled JSON key errorMessge onto the errorMessage field.
         */
        @JsonProperty("errorMessge") // sic
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }
}
