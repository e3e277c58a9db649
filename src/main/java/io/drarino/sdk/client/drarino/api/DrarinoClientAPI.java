package io.drarino.sdk.client.drarino.api;

import io.drarino.sdk.client.AccountServiceClient;
import io.drarino.sdk.client.drarino.models.AccessToken;
import io.drarino.sdk.client.drarino.models.AccountDescriptionBody;
import io.drarino.sdk.client.drarino.models.AccountUserSummary;
import io.drarino.sdk.client.drarino.models.ActivityResponse;
import io.drarino.sdk.client.drarino.models.AttributeWriteBody;
import io.drarino.sdk.client.drarino.models.ConclaveAccess;
import io.drarino.sdk.client.drarino.models.ConclaveAccessRequest;
import io.drarino.sdk.client.drarino.models.DeviceAssociateBody;
import io.drarino.sdk.client.drarino.models.DeviceAssociateResponse;
import io.drarino.sdk.client.drarino.models.DeviceInfoBody;
import io.drarino.sdk.client.drarino.models.DeviceInfoExtendedData;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.client.drarino.models.DeviceState;
import io.drarino.sdk.client.drarino.models.DeviceVersions;
import io.drarino.sdk.client.drarino.models.InvitationDetails;
import io.drarino.sdk.client.drarino.models.Location;
import io.drarino.sdk.client.drarino.models.NameDeviceBody;
import io.drarino.sdk.client.drarino.models.RequestResponse;
import io.drarino.sdk.client.drarino.models.RuleExecuteBody;
import io.drarino.sdk.client.drarino.models.SetupStateBody;
import io.drarino.sdk.client.drarino.models.TermsOfServiceBody;
import io.drarino.sdk.client.drarino.models.TokenRequest;
import io.drarino.sdk.client.drarino.models.UserAccountBody;
import io.drarino.sdk.client.drarino.models.UserDetails;
import io.drarino.sdk.device.DeviceProfile;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The cloud's REST API, obtained through DrarinoClient.get(). Calls are authorised with the
 * client's bearer token. Account-scoped calls take the account id first.
 */
public interface DrarinoClientAPI {

    /**
     * The token endpoint. Requests to it carry no bearer token.
     */
    String TOKEN_PATH = "/v1/oauth/token";

    /**
     * Sizes of the device images the cloud serves, one per Android display density.
     */
    enum ImageSize {
        MDPI(1.0f, "mdpi"),
        HDPI(1.5f, "hdpi"),
        XHDPI(2.0f, "xhdpi"),
        XXHDPI(3.0f, "xxhdpi"),
        XXXHDPI(4.0f, "xxxhdpi");

        private final float density;
        private final String specifier;

        ImageSize(float density, String specifier) {
            this.density = density;
            this.specifier = specifier;
        }

        /**
         * The smallest size made for at least this density, so images are never scaled up; the
         * largest size above 4.0.
         */
        public static ImageSize fromDisplayDensity(float density) {
            for (ImageSize size : values()) {
                if (density <= size.density) {
                    return size;
                }
            }
            return XXXHDPI;
        }

        public String toImageSizeSpecifier() {
            return specifier;
        }
    }

    // ---- tokens and users ----

    @POST(TOKEN_PATH)
    Observable<AccessToken> postToken(@Body TokenRequest request);

    @GET("/v1/users/me")
    Observable<UserDetails> usersMe();

    @PUT("/v1/users/{userId}/terms-of-service")
    Observable<ResponseBody> putUserTermsOfService(@Path("userId") String userId, @Body TermsOfServiceBody body);

    @POST("/v1/users/{userId}/installations")
    Observable<Response<Void>> postDeviceInfo(@Path("userId") String userId, @Body DeviceInfoBody body);

    /**
     * Ends the session of this installation of the app. The bearer token is passed explicitly,
     * because the client forgets its token as soon as the sign-out starts.
     */
    @DELETE("/v1/users/{userId}/sessions/{installationId}")
    Observable<ResponseBody> signOut(@Header("Authorization") String authorization, @Path("userId") String userId, @Path("installationId") String installationId);

    // ---- the account service of the DRARINO provider (DrarinoAccountServiceClient) ----

    /**
     * Creates a user. The password grant refuses the user until the email address is confirmed.
     */
    @POST("/v1/users")
    Observable<ResponseBody> postUser(@Body UserAccountBody body);

    @POST("/v1/users/password-reset")
    Observable<ResponseBody> postPasswordReset(@Body UserAccountBody body);

    @POST("/v1/users/verification-email")
    Observable<ResponseBody> postVerificationEmail(@Body UserAccountBody body);

    /**
     * authorization null sends the client's own token.
     */
    @GET("/v1/users/me/profile")
    Observable<AccountServiceClient.Profile> getUserProfile(@Header("Authorization") String authorization);

    @PUT("/v1/users/me/profile")
    Observable<ResponseBody> putUserProfile(@Body AccountServiceClient.Profile profile);

    // ---- accounts, users and invitations ----

    @PUT("/v1/accounts/{accountId}/description")
    Observable<AccountDescriptionBody> putAccountDescription(@Path("accountId") String accountId, @Body AccountDescriptionBody body);

    @GET("/v1/accounts/{accountId}/users")
    Observable<AccountUserSummary> getAccountUserSummary(@Path("accountId") String accountId);

    @DELETE("/v1/accounts/{accountId}/users/{userId}")
    Observable<ResponseBody> deleteUser(@Path("accountId") String accountId, @Path("userId") String userId);

    @POST("/v1/accounts/{accountId}/invitations")
    Observable<ResponseBody> postInvite(@Path("accountId") String accountId, @Body InvitationDetails invitation);

    @DELETE("/v1/accounts/{accountId}/invitations/{token}")
    Observable<ResponseBody> deleteInvite(@Path("accountId") String accountId, @Path("token") String token);

    // ---- activity ----

    /**
     * The account's activity, newest first. since (milliseconds, optional) keeps only entries
     * created after it; filter is a filter expression over the entries' fields.
     */
    @GET("/v1/accounts/{accountId}/activity")
    Observable<ActivityResponse[]> getActivity(@Path("accountId") String accountId, @Query("since") Long since, @Query("limit") Integer limit, @Query("filter") String filter);

    @GET("/v1/accounts/{accountId}/devices/{deviceId}/activity")
    Observable<ActivityResponse[]> getDeviceActivity(@Path("accountId") String accountId, @Path("deviceId") String deviceId, @Query("since") Long since, @Query("limit") Integer limit, @Query("filter") String filter);

    // ---- devices ----

    /**
     * Adds the device with the body's activation code to the account. A device that belongs to
     * another account is not moved: the answer is 409 with the error
     * "transfer_verification_required" (see DrarinoClient.deviceAssociateWithTransferVerificationCheck).
     */
    @POST("/v1/accounts/{accountId}/devices")
    Observable<DeviceAssociateResponse> deviceAssociate(@Path("accountId") String accountId, @Body DeviceAssociateBody body, @Query("locale") String locale, @Query("imageSize") String imageSize);

    /**
     * Adds the device after the user confirmed moving it from the account it belongs to.
     */
    @POST("/v1/accounts/{accountId}/devices/transfer")
    Observable<DeviceAssociateResponse> deviceAssociateVerified(@Path("accountId") String accountId, @Body DeviceAssociateBody body, @Query("locale") String locale, @Query("imageSize") String imageSize);

    @PUT("/v1/accounts/{accountId}/devices/{deviceId}/name")
    Observable<NameDeviceBody> putFriendlyName(@Path("accountId") String accountId, @Path("deviceId") String deviceId, @Body NameDeviceBody body);

    @GET("/v1/accounts/{accountId}/devices/{deviceId}/location")
    Observable<Location> getDeviceLocation(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @PUT("/v1/accounts/{accountId}/devices/{deviceId}/location")
    Observable<ResponseBody> putDeviceLocation(@Path("accountId") String accountId, @Path("deviceId") String deviceId, @Body Location location);

    @PUT("/v1/accounts/{accountId}/devices/{deviceId}/setup-state")
    Observable<ResponseBody> putSetupState(@Path("accountId") String accountId, @Path("deviceId") String deviceId, @Body SetupStateBody body);

    @GET("/v1/accounts/{accountId}/devices/{deviceId}/info")
    Observable<DeviceInfoExtendedData> getDeviceInfo(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @GET("/v1/accounts/{accountId}/devices/{deviceId}/versions")
    Observable<DeviceVersions> getDeviceVersions(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    // ---- rules and their schedules ----

    @GET("/v1/accounts/{accountId}/rules")
    Observable<DeviceRules.Rule[]> getAccountRules(@Path("accountId") String accountId);

    /**
     * The rules whose actions or criteria refer to this device.
     */
    @GET("/v1/accounts/{accountId}/devices/{deviceId}/rules")
    Observable<DeviceRules.Rule[]> getDeviceRules(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    /**
     * Stores a new rule; the answer is the rule with the id the cloud gave it.
     */
    @POST("/v1/accounts/{accountId}/rules")
    Observable<DeviceRules.Rule> postRule(@Path("accountId") String accountId, @Body DeviceRules.Rule rule);

    @PUT("/v1/accounts/{accountId}/rules/{ruleId}")
    Observable<DeviceRules.Rule> putRule(@Path("accountId") String accountId, @Path("ruleId") String ruleId, @Body DeviceRules.Rule rule);

    @DELETE("/v1/accounts/{accountId}/rules/{ruleId}")
    Observable<ResponseBody> deleteRule(@Path("accountId") String accountId, @Path("ruleId") String ruleId);

    /**
     * Runs the rule's device actions now.
     */
    @POST("/v1/accounts/{accountId}/rules/{ruleId}/execute")
    Observable<ResponseBody> ruleExecuteActions(@Path("accountId") String accountId, @Path("ruleId") String ruleId, @Body RuleExecuteBody body);

    /**
     * Stores a new schedule; the answer is the schedule with the id the cloud gave it.
     */
    @POST("/v1/accounts/{accountId}/schedules")
    Observable<DeviceRules.Schedule> postSchedule(@Path("accountId") String accountId, @Body DeviceRules.Schedule schedule);

    @PUT("/v1/accounts/{accountId}/schedules/{scheduleId}")
    Observable<DeviceRules.Schedule> putSchedule(@Path("accountId") String accountId, @Path("scheduleId") String scheduleId, @Body DeviceRules.Schedule schedule);

    // ---- device models, profiles and the device event stream ----

    /**
     * The account's devices with their current state.
     */
    @GET("/v1/accounts/{accountId}/devices")
    Observable<DeviceState[]> getDevices(@Path("accountId") String accountId);

    @GET("/v1/accounts/{accountId}/devices/{deviceId}")
    Observable<DeviceState> getDevice(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    /**
     * Removes the device from the account.
     */
    @DELETE("/v1/accounts/{accountId}/devices/{deviceId}")
    Observable<ResponseBody> deleteDevice(@Path("accountId") String accountId, @Path("deviceId") String deviceId);

    /**
     * Sends new attribute values to the device. The answer (202) names the accepted request; the
     * device's values arrive as an attributes message on the event stream, with its requestId.
     */
    @POST("/v1/accounts/{accountId}/devices/{deviceId}/attributes")
    Observable<RequestResponse> postAttributes(@Path("accountId") String accountId, @Path("deviceId") String deviceId, @Body AttributeWriteBody body);

    /**
     * A device profile, with labels in the locale and images for the size.
     */
    @GET("/v1/profiles/{profileId}")
    Observable<DeviceProfile> getDeviceProfile(@Path("profileId") String profileId, @Query("locale") String locale, @Query("imageSize") String imageSize);

    /**
     * Access (URL and token) to the device event stream of an account.
     */
    @POST("/v1/conclave/access")
    Observable<ConclaveAccess> postConclaveAccess(@Body ConclaveAccessRequest request);
}
