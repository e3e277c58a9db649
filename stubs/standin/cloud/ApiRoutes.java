// Stand-in for the cloud service: the REST API of DrarinoClientAPI (tokens, users, accounts,
// invitations, activity, rules and schedules), in memory. Not the real service.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API's paths. Every call but the token endpoint and the account calls of the DRARINO provider
 * needs a live access token ("Authorization: Bearer"; 401 otherwise). Account paths need the user
 * to be a member of the account (403), changes to rules and schedules need write access, and
 * changes to the account's name, users and invitations need its owner (403). Unknown ids are 404,
 * duplicates 409, malformed requests 400. Errors are {"error", "message"}.
 */
public class ApiRoutes implements StandInCloud.RouteSet {

    public static final String GRANT_PASSWORD = "password";
    public static final String GRANT_REFRESH_TOKEN = "refresh_token";

    private static final int MIN_PASSWORD_LENGTH = AccountServiceRoutes.MIN_PASSWORD_LENGTH;
    private static final int DEFAULT_ACTIVITY_LIMIT = 100;

    private StandInCloud cloud;
    private CloudState state;

    @Override
    public void register(StandInCloud cloud) {
        this.cloud = cloud;
        this.state = cloud.state();

        cloud.route("POST", "/v1/oauth/token", this::token);
        cloud.route("GET", "/v1/users/me", this::usersMe);
        cloud.route("PUT", "/v1/users/{userId}/terms-of-service", this::acceptTermsOfService);
        cloud.route("POST", "/v1/users/{userId}/installations", this::postInstallation);
        cloud.route("DELETE", "/v1/users/{userId}/sessions/{installationId}", this::signOut);

        cloud.route("POST", "/v1/users", this::createUser);
        cloud.route("POST", "/v1/users/password-reset", this::passwordReset);
        cloud.route("POST", "/v1/users/verification-email", this::verificationEmail);
        cloud.route("GET", "/v1/users/me/profile", this::getProfile);
        cloud.route("PUT", "/v1/users/me/profile", this::putProfile);

        cloud.route("PUT", "/v1/accounts/{accountId}/description", this::putDescription);
        cloud.route("GET", "/v1/accounts/{accountId}/users", this::getAccountUsers);
        cloud.route("DELETE", "/v1/accounts/{accountId}/users/{userId}", this::deleteAccountUser);
        cloud.route("POST", "/v1/accounts/{accountId}/invitations", this::postInvitation);
        cloud.route("DELETE", "/v1/accounts/{accountId}/invitations/{token}", this::deleteInvitation);

        cloud.route("GET", "/v1/accounts/{accountId}/activity", this::getActivity);
        cloud.route("GET", "/v1/accounts/{accountId}/devices/{deviceId}/activity", this::getActivity);

        cloud.route("GET", "/v1/accounts/{accountId}/rules", this::getRules);
        cloud.route("GET", "/v1/accounts/{accountId}/devices/{deviceId}/rules", this::getRules);
        cloud.route("POST", "/v1/accounts/{accountId}/rules", this::postRule);
        cloud.route("PUT", "/v1/accounts/{accountId}/rules/{ruleId}", this::putRule);
        cloud.route("DELETE", "/v1/accounts/{accountId}/rules/{ruleId}", this::deleteRule);
        cloud.route("POST", "/v1/accounts/{accountId}/rules/{ruleId}/execute", this::executeRule);
        cloud.route("POST", "/v1/accounts/{accountId}/schedules", this::postSchedule);
        cloud.route("PUT", "/v1/accounts/{accountId}/schedules/{scheduleId}", this::putSchedule);
    }

    // ---- helpers ----

    /** The signed-in user, who must be the user of the path ("me" names them too); 403 otherwise. */
    private CloudState.User pathUser(Call call) {
        CloudState.User user = cloud.apiUser(call);
        String userId = call.var("userId");
        if (!"me".equals(userId) && !user.userId.equals(userId)) {
            throw HttpError.api(403, "forbidden", "Not this user");
        }
        return user;
    }

    private CloudState.Account account(Call call, CloudState.User user) {
        return cloud.memberAccount(user, call.var("accountId"));
    }

    private static void requireOwner(CloudState.Account account, CloudState.User user) {
        if (!account.members.get(user.userId).owner) {
            throw HttpError.api(403, "forbidden", "Only the account's owner may do this");
        }
    }

    private static void requireWrite(CloudState.Account account, CloudState.User user) {
        CloudState.Member member = account.members.get(user.userId);
        if (!member.owner && !member.canWrite) {
            throw HttpError.api(403, "forbidden", "No write access to this account");
        }
    }

    private static String requiredEmail(JsonNode body, String field) {
        String email = Json.requiredText(body, field).trim();
        int at = email.indexOf('@');
        if (at < 1 || email.indexOf('.', at) < at + 2 || email.endsWith(".")) {
            throw HttpError.api(400, "invalid_request", "Not an email address: " + email);
        }
        return email;
    }

    private CloudState.User knownUser(String email) {
        CloudState.User user = state.findUserByEmail(email);
        if (user == null) {
            throw HttpError.api(404, "not_found", "No user with this email address");
        }
        return user;
    }

    private static ObjectNode accessOf(CloudState.Account account, CloudState.Member member) {
        ObjectNode access = Json.object();
        ObjectNode a = access.putObject("account");
        a.put("accountId", account.accountId);
        a.put("description", account.description);
        ObjectNode privileges = access.putObject("privileges");
        privileges.put("owner", member.owner);
        privileges.put("canWrite", member.owner || member.canWrite);
        return access;
    }

    private static ObjectNode profileOf(CloudState.User user) {
        ObjectNode profile = Json.object();
        profile.put("firstName", user.firstName);
        profile.put("lastName", user.lastName);
        profile.put("phone", user.phone);
        return profile;
    }

    // ---- tokens and users ----

    private void token(Call call) throws IOException {
        JsonNode body = call.bodyObject();
        String grantType = Json.text(body, "grantType");
        CloudState.Grant grant;
        if (GRANT_PASSWORD.equals(grantType)) {
            String username = Json.requiredText(body, "username");
            String password = Json.requiredText(body, "password");
            CloudState.User user = state.findUserByEmail(username);
            if (user == null || !user.password.equals(password)) {
                throw HttpError.api(400, "invalid_grant", "The email address or the password is wrong");
            }
            if (!user.verified) {
                throw HttpError.api(403, "verification_pending", "The email address is not confirmed yet");
            }
            grant = state.issueGrant(user.userId);
        } else if (GRANT_REFRESH_TOKEN.equals(grantType)) {
            grant = state.refreshGrant(Json.requiredText(body, "refreshToken"));
            if (grant == null) {
                throw HttpError.api(400, "invalid_grant", "The refresh token is not valid");
            }
        } else {
            throw HttpError.api(400, "unsupported_grant_type", "Unknown grant type " + grantType);
        }
        ObjectNode answer = Json.object();
        answer.put("accessToken", grant.accessToken);
        answer.put("refreshToken", grant.refreshToken);
        call.ok(answer);
    }

    private void usersMe(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        ObjectNode details = Json.object();
        details.put("userId", user.userId);
        ObjectNode credential = details.putObject("credential");
        credential.put("credentialId", user.email);
        credential.put("credentialType", "EMAIL");
        ArrayNode access = details.putArray("accountAccess");
        for (CloudState.Account account : state.accountsOf(user.userId)) {
            access.add(accessOf(account, account.members.get(user.userId)));
        }
        ArrayNode tos = details.putArray("tos");
        for (CloudState.TermsOfService terms : state.termsOfService) {
            ObjectNode t = tos.addObject();
            t.put("tosType", terms.tosType);
            t.put("url", terms.url);
            t.put("currentVersion", terms.currentVersion);
            Integer accepted = user.acceptedTos.get(terms.tosType);
            t.put("needsAcceptance", accepted == null || accepted < terms.currentVersion);
        }
        call.ok(details);
    }

    private void acceptTermsOfService(Call call) throws IOException {
        CloudState.User user = pathUser(call);
        JsonNode body = call.bodyObject();
        CloudState.TermsOfService terms = state.findTermsOfService(Json.requiredText(body, "tosType"));
        if (terms == null) {
            throw HttpError.api(400, "invalid_request", "Unknown terms of service type");
        }
        int version = body.path("acceptedVersion").asInt(-1);
        if (version != terms.currentVersion) {
            throw HttpError.api(409, "conflict", "Version " + version + " is not the current version " + terms.currentVersion);
        }
        user.acceptedTos.put(terms.tosType, version);
        call.done();
    }

    private void postInstallation(Call call) throws IOException {
        CloudState.User user = pathUser(call);
        ObjectNode body = call.bodyObject();
        user.installations.put(Json.requiredText(body, "installationId"), body);
        call.json(201, Json.object());
    }

    /** Ends the sign-in of the access token the call carries and forgets the installation. */
    private void signOut(Call call) throws IOException {
        pathUser(call);
        CloudState.Grant grant = cloud.apiGrant(call);
        state.getUser(grant.userId).installations.remove(call.var("installationId"));
        state.revokeGrant(grant);
        call.done();
    }

    // ---- the account calls of the DRARINO provider ----

    private void createUser(Call call) throws IOException {
        JsonNode body = call.bodyObject();
        String email = requiredEmail(body, "email");
        String password = Json.requiredText(body, "password");
        if (password.length() < MIN_PASSWORD_LENGTH) {
            throw HttpError.api(400, "invalid_password", AccountServiceRoutes.PASSWORD_REFUSED);
        }
        if (state.findUserByEmail(email) != null) {
            throw HttpError.api(409, "user_exists", "A user with this email address exists");
        }
        CloudState.User user = state.addUser(email, password, false);
        user.firstName = Json.text(body, "firstName");
        user.lastName = Json.text(body, "lastName");
        state.sendMail(email, CloudState.MAIL_VERIFY);
        call.json(201, Json.object());
    }

    private void passwordReset(Call call) throws IOException {
        CloudState.User user = knownUser(requiredEmail(call.bodyObject(), "email"));
        state.sendMail(user.email, CloudState.MAIL_RESET);
        call.done();
    }

    private void verificationEmail(Call call) throws IOException {
        CloudState.User user = knownUser(requiredEmail(call.bodyObject(), "email"));
        if (user.verified) {
            throw HttpError.api(409, "already_verified", "The email address is confirmed already");
        }
        state.sendMail(user.email, CloudState.MAIL_VERIFY);
        call.done();
    }

    private void getProfile(Call call) throws IOException {
        call.ok(profileOf(cloud.apiUser(call)));
    }

    private void putProfile(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        JsonNode body = call.bodyObject();
        String phone = Json.text(body, "phone");
        if (phone != null && phone.replaceAll("[^\\d]", "").length() != 10) {
            throw HttpError.api(400, "invalid_phone_number", "A phone number has 10 digits");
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
        call.done();
    }

    // ---- accounts, users and invitations ----

    private void putDescription(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireOwner(account, user);
        account.description = Json.requiredText(call.bodyObject(), "description").trim();
        ObjectNode answer = Json.object();
        answer.put("description", account.description);
        call.ok(answer);
    }

    private void getAccountUsers(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        ObjectNode summary = Json.object();
        ArrayNode users = summary.putArray("users");
        for (CloudState.Member member : account.members.values()) {
            CloudState.User u = state.getUser(member.userId);
            if (u == null) {
                continue;
            }
            ObjectNode entry = users.addObject();
            entry.put("userId", u.userId);
            entry.put("firstName", u.firstName);
            entry.put("lastName", u.lastName);
            entry.set("userAccountAccess", accessOf(account, member));
        }
        ArrayNode invitations = summary.putArray("invitations");
        for (CloudState.Invitation invitation : account.invitations.values()) {
            ObjectNode entry = invitations.addObject();
            entry.put("value", invitation.token);
            entry.put("credentialId", invitation.inviterEmail);
            entry.put("tokenParams", Json.MAPPER.writeValueAsString(invitation.details));
        }
        call.ok(summary);
    }

    private void deleteAccountUser(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireOwner(account, user);
        CloudState.Member member = account.members.get(call.var("userId"));
        if (member == null) {
            throw HttpError.api(404, "not_found", "No such user in this account");
        }
        if (member.owner) {
            throw HttpError.api(409, "conflict", "The account's owner can't be removed");
        }
        account.members.remove(member.userId);
        call.done();
    }

    private void postInvitation(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireOwner(account, user);
        ObjectNode body = call.bodyObject();
        String email = requiredEmail(body, "targetEmail");
        CloudState.User invited = state.findUserByEmail(email);
        if (invited != null && account.members.containsKey(invited.userId)) {
            throw HttpError.api(409, "conflict", "This user already uses the account");
        }
        for (CloudState.Invitation pending : account.invitations.values()) {
            if (pending.targetEmail.equalsIgnoreCase(email)) {
                throw HttpError.api(409, "conflict", "This address is invited already");
            }
        }
        CloudState.Invitation invitation = new CloudState.Invitation();
        invitation.token = state.sendMail(email, CloudState.MAIL_INVITE).token;
        invitation.targetEmail = email;
        invitation.inviterEmail = user.email;
        invitation.details = body;
        account.invitations.put(invitation.token, invitation);
        call.json(201, Json.object());
    }

    private void deleteInvitation(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireOwner(account, user);
        if (account.invitations.remove(call.var("token")) == null) {
            throw HttpError.api(404, "not_found", "No such invitation");
        }
        call.done();
    }

    // ---- activity ----

    /**
     * Newest first; since keeps the entries created after it; the device path keeps the entries
     * of that device; filter is clauses joined by "and": FIELD in ['a', 'b'], FIELD EQ 'a',
     * FIELD NEQ 'a'.
     */
    private void getActivity(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        String deviceId = call.var("deviceId");
        long since = parseLong(call.query("since"), Long.MIN_VALUE);
        int limit = (int) parseLong(call.query("limit"), DEFAULT_ACTIVITY_LIMIT);
        List<Clause> filter = parseFilter(call.query("filter"));

        ArrayNode answer = Json.array();
        for (int i = account.activity.size() - 1; i >= 0 && answer.size() < limit; i--) {
            ObjectNode entry = account.activity.get(i);
            if (entry.path("createdTimestamp").asLong() <= since) {
                continue;
            }
            if (deviceId != null && !deviceId.equals(Json.text(entry, "deviceId"))) {
                continue;
            }
            if (matches(entry, filter)) {
                answer.add(entry);
            }
        }
        call.ok(answer);
    }

    private static long parseLong(String text, long fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw HttpError.api(400, "invalid_request", "Not a number: " + text);
        }
    }

    private static class Clause {
        String field;
        String operator;
        List<String> values = new ArrayList<>();
    }

    private static final Pattern CLAUSE = Pattern.compile("^\\s*(\\w+)\\s+(in|eq|neq)\\s+(.+?)\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern QUOTED = Pattern.compile("'([^']*)'");

    private static List<Clause> parseFilter(String filter) {
        List<Clause> clauses = new ArrayList<>();
        if (filter == null || filter.trim().isEmpty()) {
            return clauses;
        }
        for (String part : filter.split("(?i)\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(part);
            if (!m.matches()) {
                throw HttpError.api(400, "invalid_filter", "Can't read the filter clause: " + part);
            }
            Clause clause = new Clause();
            clause.field = m.group(1);
            clause.operator = m.group(2).toLowerCase(Locale.ROOT);
            String value = m.group(3);
            if (clause.operator.equals("in") != (value.startsWith("[") && value.endsWith("]"))) {
                throw HttpError.api(400, "invalid_filter", "Can't read the filter clause: " + part);
            }
            Matcher q = QUOTED.matcher(value);
            while (q.find()) {
                clause.values.add(q.group(1));
            }
            if (clause.values.isEmpty() || (!clause.operator.equals("in") && clause.values.size() != 1)) {
                throw HttpError.api(400, "invalid_filter", "Can't read the filter clause: " + part);
            }
            clauses.add(clause);
        }
        return clauses;
    }

    private static boolean matches(ObjectNode entry, List<Clause> filter) {
        for (Clause clause : filter) {
            String value = Json.text(entry, clause.field);
            boolean listed = value != null && clause.values.contains(value);
            if (clause.operator.equals("neq") ? listed : !listed) {
                return false;
            }
        }
        return true;
    }

    // ---- rules and schedules ----

    private static boolean refersToDevice(JsonNode rule, String deviceId) {
        for (JsonNode action : rule.path("deviceActions")) {
            if (deviceId.equals(Json.text(action, "deviceId"))) {
                return true;
            }
        }
        for (JsonNode criteria : rule.path("deviceFilterCriteria")) {
            if (deviceId.equals(Json.text(criteria, "deviceId"))) {
                return true;
            }
        }
        return false;
    }

    private void getRules(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        String deviceId = call.var("deviceId");
        ArrayNode answer = Json.array();
        for (ObjectNode rule : account.rules.values()) {
            if (deviceId == null || refersToDevice(rule, deviceId)) {
                answer.add(rule);
            }
        }
        call.ok(answer);
    }

    private void postRule(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        ObjectNode rule = call.bodyObject().deepCopy();
        rule.put("ruleId", state.newId("rule"));
        account.rules.put(rule.get("ruleId").asText(), rule);
        call.json(201, rule);
    }

    /** The stored object with the path's id, whose body must not name another id. */
    private static ObjectNode replace(java.util.Map<String, ObjectNode> store, String idField, String id, ObjectNode body) {
        if (!store.containsKey(id)) {
            throw HttpError.api(404, "not_found", "No " + idField + " " + id);
        }
        String named = Json.text(body, idField);
        if (named != null && !named.equals(id)) {
            throw HttpError.api(400, "invalid_request", "The body's " + idField + " is not the path's");
        }
        ObjectNode stored = body.deepCopy();
        stored.put(idField, id);
        store.put(id, stored);
        return stored;
    }

    private void putRule(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        call.ok(replace(account.rules, "ruleId", call.var("ruleId"), call.bodyObject()));
    }

    private void deleteRule(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        if (account.rules.remove(call.var("ruleId")) == null) {
            throw HttpError.api(404, "not_found", "No rule " + call.var("ruleId"));
        }
        call.done();
    }

    /** Runs the rule's device actions that write attributes; 409 when it has none. */
    private void executeRule(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        String ruleId = call.var("ruleId");
        ObjectNode rule = account.rules.get(ruleId);
        if (rule == null) {
            throw HttpError.api(404, "not_found", "No rule " + ruleId);
        }
        List<JsonNode> actions = new ArrayList<>();
        for (JsonNode action : rule.path("deviceActions")) {
            if (action.path("attributes").size() > 0) {
                actions.add(action);
            }
        }
        if (actions.isEmpty()) {
            throw HttpError.api(409, "conflict", "The rule has no device actions");
        }
        for (JsonNode action : actions) {
            state.runDeviceAction(account.accountId, ruleId, action);
        }
        call.done();
    }

    private void postSchedule(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        ObjectNode schedule = call.bodyObject().deepCopy();
        schedule.put("scheduleId", state.newId("schedule"));
        account.schedules.put(schedule.get("scheduleId").asText(), schedule);
        call.json(201, schedule);
    }

    private void putSchedule(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        call.ok(replace(account.schedules, "scheduleId", call.var("scheduleId"), call.bodyObject()));
    }
}
