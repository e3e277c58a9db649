// Stand-in for the cloud service: the account service (KenmoreClientAPI) and its token exchange
// (DrarinoKenmoreAPI), in memory. Not the real service.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;

/**
 * The account service's paths. A sign-in (authenticate) checks the password and opens a session
 * whose auth token the other calls carry ("Authorization: Bearer", or authToken / sessionId in
 * the body or query); /v1/tokens trades that auth token for API tokens.
 *
 * An account whose email address is not confirmed authenticates with status PENDING_VERIFICATION
 * and no session. Errors are {"responseStatus": {code, errorCode, errorMessge}} with these codes:
 * 1000 already verified, 1001 email not verified, 1002 no such user, 1003 wrong email or password,
 * 1004 invalid phone number, 1005 user exists, 1006 no valid session, 1007 bad request,
 * 1008 password too weak.
 */
public class AccountServiceRoutes implements StandInCloud.RouteSet {

    public static final String PREFIX = "/account/v1/usermgt";

    public static final String STATUS_ACTIVE = "ACTIVE";
    public static final String STATUS_PENDING_VERIFICATION = "PENDING_VERIFICATION";
    public static final String PASSWORD_REFUSED = "password doesn't meet security requirement";
    public static final int MIN_PASSWORD_LENGTH = 6;

    private CloudState state;

    @Override
    public void register(StandInCloud cloud) {
        this.state = cloud.state();
        cloud.route("POST", PREFIX + "/authenticate", this::authenticate);
        cloud.route("POST", PREFIX + "/logout", this::logout);
        cloud.route("POST", PREFIX + "/generatecreateaccounttoken", this::createAccount);
        cloud.route("POST", PREFIX + "/generateresetpasswordtoken", this::resetPassword);
        cloud.route("DELETE", PREFIX + "/deleteprofile", this::deleteProfile);
        cloud.route("GET", PREFIX + "/getaccountprofile", this::getProfile);
        cloud.route("PUT", PREFIX + "/updateprofile", this::updateProfile);
        cloud.route("PUT", PREFIX + "/manage", this::verifyEmail);
        cloud.route("POST", PREFIX + "/regeneratecreateaccounttoken", this::resendVerification);
        cloud.route("GET", PREFIX + "/tokensignin", this::tokenSignIn);
        cloud.route("POST", "/v1/tokens", this::exchangeTokens);
    }

    // ---- helpers ----

    private static ObjectNode okStatus() {
        ObjectNode body = Json.object();
        body.putObject("responseStatus").put("code", 0).put("errorMessge", "OK");
        return body;
    }

    private static String required(JsonNode body, String field) {
        String value = Json.text(body, field);
        if (value == null || value.trim().isEmpty()) {
            throw HttpError.account(400, 1007, "BAD_REQUEST", "Missing " + field);
        }
        return value.trim();
    }

    private static String requiredEmail(JsonNode body) {
        String email = required(body, "email");
        int at = email.indexOf('@');
        if (at < 1 || email.indexOf('.', at) < at + 2 || email.endsWith(".")) {
            throw HttpError.account(400, 1007, "BAD_REQUEST", "Not an email address: " + email);
        }
        return email;
    }

    private CloudState.User knownUser(String email) {
        CloudState.User user = state.findUserByEmail(email);
        if (user == null) {
            throw HttpError.account(404, 1002, "USER_NOT_FOUND", "No user with this email address");
        }
        return user;
    }

    /**
     * The session the call names: the bearer auth token, else authToken or sessionId in the body,
     * else in the query. 401 when none names a live session.
     */
    private CloudState.Session session(Call call, JsonNode body) {
        CloudState.Session session = state.sessionByAuthToken(call.bearerToken());
        if (session == null && body != null) {
            session = state.sessionByAuthToken(Json.text(body, "authToken"));
            if (session == null && Json.text(body, "sessionId") != null) {
                session = state.sessionById(Json.text(body, "sessionId"));
            }
        }
        if (session == null && call.query("authToken") != null) {
            session = state.sessionByAuthToken(call.query("authToken"));
        }
        if (session == null && call.query("sessionId") != null) {
            session = state.sessionById(call.query("sessionId"));
        }
        if (session == null || state.getUser(session.userId) == null) {
            throw HttpError.account(401, 1006, "INVALID_SESSION", "Not signed in, or the session has ended");
        }
        return session;
    }

    private static ObjectNode profileOf(CloudState.User user) {
        ObjectNode profile = Json.object();
        profile.put("email", user.email);
        profile.put("firstName", user.firstName);
        profile.put("lastName", user.lastName);
        profile.put("phone", user.phone);
        profile.put("zipcode", user.zipcode);
        return profile;
    }

    private static ObjectNode apiTokens(CloudState.Grant grant, long lifetimeMillis, boolean expiresAsText) {
        ObjectNode tokens = Json.object();
        tokens.put("access_token", grant.accessToken);
        tokens.put("refresh_token", grant.refreshToken);
        long seconds = lifetimeMillis / 1000;
        if (expiresAsText) {
            tokens.put("expires_in", String.valueOf(seconds));
        } else {
            tokens.put("expires_in", seconds);
        }
        return tokens;
    }

    // ---- routes ----

    private void authenticate(Call call) throws IOException {
        JsonNode body = call.bodyObject();
        String email = required(body, "email");
        String password = required(body, "password");
        CloudState.User user = state.findUserByEmail(email);
        if (user == null || !user.password.equals(password)) {
            throw HttpError.account(401, 1003, "INVALID_CREDENTIALS", "The email address or the password is wrong");
        }
        ObjectNode answer = Json.object();
        answer.put("email", user.email);
        if (!user.verified) {
            answer.put("status", STATUS_PENDING_VERIFICATION);
            call.ok(answer);
            return;
        }
        CloudState.Session session = state.openSession(user.userId);
        answer.put("sessionId", session.sessionId);
        answer.put("authToken", session.authToken);
        answer.put("refreshToken", session.refreshToken);
        answer.put("firstName", user.firstName);
        answer.put("lastName", user.lastName);
        answer.put("phone", user.phone);
        answer.put("zipcode", user.zipcode);
        answer.put("status", STATUS_ACTIVE);
        answer.put("authTokenExpiration", Instant.ofEpochMilli(session.expiresAt).toString());
        answer.put("refreshTokenExpiration", Instant.ofEpochMilli(session.expiresAt).toString());
        call.ok(answer);
    }

    private void logout(Call call) throws IOException {
        state.closeSession(session(call, call.bodyObject()));
        call.ok(okStatus());
    }

    /** Creates an unverified user (with an account of their own) and mails the confirmation link. */
    private void createAccount(Call call) throws IOException {
        JsonNode body = call.bodyObject();
        String email = requiredEmail(body);
        String password = required(body, "password");
        if (password.length() < MIN_PASSWORD_LENGTH) {
            throw HttpError.account(400, 1008, "PASSWORD_SECURITY", PASSWORD_REFUSED);
        }
        if (state.findUserByEmail(email) != null) {
            throw HttpError.account(409, 1005, "USER_EXISTS", "A user with this email address exists");
        }
        state.addUser(email, password, false);
        state.sendMail(email, CloudState.MAIL_VERIFY);
        call.ok(okStatus());
    }

    private void resetPassword(Call call) throws IOException {
        CloudState.User user = knownUser(requiredEmail(call.bodyObject()));
        state.sendMail(user.email, CloudState.MAIL_RESET);
        call.ok(okStatus());
    }

    private void deleteProfile(Call call) throws IOException {
        CloudState.Session session = session(call, null);
        state.removeUser(session.userId);
        call.ok(okStatus());
    }

    private void getProfile(Call call) throws IOException {
        CloudState.Session session = session(call, null);
        call.ok(profileOf(state.getUser(session.userId)));
    }

    /** Changes the fields the body sets; a phone number must have 10 digits. */
    private void updateProfile(Call call) throws IOException {
        JsonNode body = call.bodyObject();
        CloudState.User user = state.getUser(session(call, body).userId);
        String phone = Json.text(body, "phone");
        if (phone != null && phone.replaceAll("[^\\d]", "").length() != 10) {
            throw HttpError.account(400, 1004, "INVALID_PHONE_NUMBER", "A phone number has 10 digits");
        }
        if (Json.text(body, "firstName") != null) {
            user.firstName = Json.text(body, "firstName");
        }
        if (Json.text(body, "lastName") != null) {
            user.lastName = Json.text(body, "lastName");
        }
        if (phone != null) {
            user.phone = phone.replaceAll("[^\\d]", "");
        }
        if (Json.text(body, "zipcode") != null) {
            user.zipcode = Json.text(body, "zipcode");
        }
        call.ok(okStatus());
    }

    /** Answers whether the address is confirmed: 200 once it is, 403 (1001) while it is not. */
    private void verifyEmail(Call call) throws IOException {
        CloudState.User user = knownUser(requiredEmail(call.bodyObject()));
        if (!user.verified) {
            throw HttpError.account(403, 1001, "EMAIL_NOT_VERIFIED", "The email address is not confirmed yet");
        }
        call.ok(okStatus());
    }

    private void resendVerification(Call call) throws IOException {
        CloudState.User user = knownUser(requiredEmail(call.bodyObject()));
        if (user.verified) {
            throw HttpError.account(409, 1000, "ALREADY_VERIFIED", "The email address is confirmed already");
        }
        state.sendMail(user.email, CloudState.MAIL_VERIFY);
        call.ok(okStatus());
    }

    /** Signs in with the token of a confirmation mail: confirms the address and gives API tokens. */
    private void tokenSignIn(Call call) throws IOException {
        String token = call.query("token");
        CloudState.User user = (token != null) ? state.confirmEmail(token) : null;
        if (user == null) {
            throw HttpError.account(401, 1006, "INVALID_SESSION", "The sign-in token is not valid");
        }
        call.ok(apiTokens(state.issueGrant(user.userId), state.getAccessTokenLifetimeMillis(), true));
    }

    /** Trades an account service auth token for API tokens; needs the app's client_id. */
    private void exchangeTokens(Call call) throws IOException {
        String clientId = call.query("client_id");
        if (clientId == null || clientId.trim().isEmpty()) {
            throw HttpError.api(400, "invalid_client", "Missing client_id");
        }
        String token = Json.text(call.bodyObject(), "token");
        CloudState.Session session = state.sessionByAuthToken(token);
        if (session == null || state.getUser(session.userId) == null) {
            throw HttpError.api(401, "invalid_grant", "The token is not valid or has expired");
        }
        call.ok(apiTokens(state.issueGrant(session.userId), state.getAccessTokenLifetimeMillis(), false));
    }
}
