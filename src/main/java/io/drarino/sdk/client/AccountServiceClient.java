package io.drarino.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import okhttp3.ResponseBody;

import rx.Observable;

import io.drarino.sdk.client.drarino.models.AccessToken;

/**
 * The account service the app signs users in with: it checks email and password, creates accounts,
 * resets passwords, confirms email addresses and keeps the user's profile (name and phone). A
 * sign-in yields the API token the REST client then uses. AccountServiceProvider picks the
 * implementation for the configured cloud provider.
 *
 * Every call runs when subscribed to and answers on a background thread. Errors are the
 * service's HTTP errors (see DrarinoClient.getStatusCode) or the exceptions declared here.
 */
public interface AccountServiceClient {

    /**
     * Signs in. Ends with AccountVerificationPending when the account exists but its email address
     * is not confirmed yet.
     */
    Observable<LoginResult> login(String email, String password);

    /**
     * Creates an account that signs in with this email and password. Services that collect the
     * name after sign-in (isUserInfoRequired) ignore firstName and lastName, which may be null.
     */
    Observable<ResponseBody> createAccount(String email, String password, String firstName, String lastName);

    /**
     * Asks the service to send a password reset mail to this address.
     */
    Observable<ResponseBody> resetPassword(String email);

    /**
     * Asks the service to send the mail that confirms this address again.
     */
    Observable<ResponseBody> resendVerificationEmail(String email);

    /**
     * The signed-in user's profile.
     */
    Observable<Profile> getProfile();

    /**
     * Stores the signed-in user's profile. Ends with InvalidPhoneNumber when the service refuses
     * the phone number.
     */
    Observable<ResponseBody> updateProfile(Profile profile);

    /**
     * True when the service needs a name and phone number that the sign-up form doesn't ask for,
     * so the app asks for them after sign-in while the profile is incomplete.
     */
    boolean isUserInfoRequired();

    /**
     * True when the profile has a first and last name and a 10-digit phone number (formatting
     * aside), the rules of the user info form.
     */
    boolean isUserInfoComplete(Profile profile);

    /**
     * What a sign-in yields: the API token, and the profile the service keeps (null when the
     * service keeps none).
     */
    class LoginResult {
        public final AccessToken token;
        public final Profile profile;

        public LoginResult(AccessToken token, Profile profile) {
            this.token = token;
            this.profile = profile;
        }
    }

    /**
     * The user's name and phone number. Fields left null are not sent, so an update leaves them
     * as they are.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    class Profile {
        public String firstName;
        public String lastName;
        public String phone;

        public Profile() {
        }

        public Profile(String firstName, String lastName, String phone) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.phone = phone;
        }

        /**
         * The rule of isUserInfoComplete, shared by the implementations.
         */
        public static boolean isComplete(Profile profile) {
            return profile != null
                    && notBlank(profile.firstName)
                    && notBlank(profile.lastName)
                    && profile.phone != null
                    && profile.phone.replaceAll("[^\\d]", "").length() == 10;
        }

        private static boolean notBlank(String s) {
            return s != null && !s.trim().isEmpty();
        }
    }

    /**
     * The account exists but its email address is not confirmed yet: the app waits for the
     * confirmation and then signs in again.
     */
    class AccountVerificationPending extends Exception {
        public AccountVerificationPending(String email) {
            super("The email address " + email + " is not confirmed yet");
        }
    }

    /**
     * The service refused the phone number of the profile.
     */
    class InvalidPhoneNumber extends Exception {
        public InvalidPhoneNumber(Throwable cause) {
            super("The phone number is not valid", cause);
        }
    }
}
