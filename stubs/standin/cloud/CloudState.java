// Stand-in for the cloud service: the cloud's data, kept in memory. Not the real service.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Users (email, password, verified flag, profile), accounts and who may use them, the tokens the
 * account service and the API hand out, the mails the service "sends", and each account's
 * invitations, rules, schedules and activity; the devices are in devices (CloudDevices).
 *
 * Every method is synchronized on this object, and the server runs each request while holding it,
 * so a request sees and leaves the state whole. Route classes (also ones added later, such as the
 * device routes) keep their own data here or beside it and take the same lock.
 */
public class CloudState {

    public static final String SEED_RESOURCE = "seed.json";
    public static final String SEED_FILE = "stubs/standin/cloud/seed.json";

    public static final String MAIL_VERIFY = "verify";
    public static final String MAIL_RESET = "reset";
    public static final String MAIL_INVITE = "invite";

    public static class User {
        public String userId;
        public String email;
        public String password;
        public boolean verified;
        public String firstName;
        public String lastName;
        public String phone;
        public String zipcode;
        /** Terms-of-service type to the version the user accepted. */
        public final Map<String, Integer> acceptedTos = new LinkedHashMap<>();
        /** The app installations registered for push (installationId to the posted body). */
        public final Map<String, JsonNode> installations = new LinkedHashMap<>();
    }

    public static class Member {
        public final String userId;
        public boolean owner;
        public boolean canWrite;

        public Member(String userId, boolean owner, boolean canWrite) {
            this.userId = userId;
            this.owner = owner;
            this.canWrite = canWrite;
        }
    }

    public static class Invitation {
        public String token;
        public String targetEmail;
        /** The address of the user who sent it. */
        public String inviterEmail;
        /** The posted InvitationDetails. */
        public JsonNode details;
    }

    public static class Account {
        public String accountId;
        public String description;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final Map<String, Invitation> invitations = new LinkedHashMap<>();
        public final Map<String, ObjectNode> rules = new LinkedHashMap<>();
        public final Map<String, ObjectNode> schedules = new LinkedHashMap<>();
        /** Oldest first. */
        public final List<ObjectNode> activity = new ArrayList<>();
        /** The device actions that rules ran, in order (each {ruleId, deviceId, attributes}). */
        public final List<ObjectNode> executedActions = new ArrayList<>();
    }

    public static class TermsOfService {
        public String tosType;
        public String url;
        public int currentVersion;
    }

    /** A mail the service sent: a confirmation link, a password reset link or an invitation. */
    public static class Mail {
        public String to;
        public String kind;
        public String token;
        public long sentAt;
    }

    /** A sign-in to the account service. */
    public static class Session {
        public String sessionId;
        public String authToken;
        public String refreshToken;
        public String userId;
        public long expiresAt;
    }

    /** One API sign-in: an access token and the refresh token that renews it. */
    public static class Grant {
        public String accessToken;
        public String refreshToken;
        public String userId;
        public long expiresAt;
    }

    /** Told about each device action a rule runs; the device routes apply them to devices. */
    public interface RuleActionListener {
        void onDeviceAction(String accountId, String ruleId, JsonNode deviceAction);
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<TermsOfService> termsOfService = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();

    private final Map<String, Session> sessionsByAuthToken = new LinkedHashMap<>();
    private final Map<String, Grant> grantsByAccessToken = new LinkedHashMap<>();
    private final Map<String, Grant> grantsByRefreshToken = new LinkedHashMap<>();
    private final List<RuleActionListener> ruleActionListeners = new ArrayList<>();

    /** The devices, their profiles and their event streams (seeded from the same seed). */
    public final CloudDevices devices = new CloudDevices(this);

    private long accessTokenLifetimeMillis = 60 * 60 * 1000L;
    private long sessionLifetimeMillis = 24 * 60 * 60 * 1000L;
    private int nextId = 1;

    // ---- seeding ----

    /**
     * The state of the seed file: the class path resource seed.json beside this class, or else
     * the file stubs/standin/cloud/seed.json under the working folder.
     */
    public static CloudState seeded() {
        try (InputStream in = CloudState.class.getResourceAsStream(SEED_RESOURCE)) {
            JsonNode seed = (in != null) ? Json.MAPPER.readTree(in) : Json.MAPPER.readTree(new File(SEED_FILE));
            CloudState state = new CloudState();
            state.load(seed);
            return state;
        } catch (IOException e) {
            throw new IllegalStateException("Can't read the stand-in cloud's seed (" + SEED_FILE + ")", e);
        }
    }

    public synchronized void load(JsonNode seed) {
        for (JsonNode u : seed.path("users")) {
            User user = new User();
            user.userId = u.path("userId").asText(null);
            user.email = u.path("email").asText();
            user.password = u.path("password").asText();
            user.verified = u.path("verified").asBoolean();
            JsonNode profile = u.path("profile");
            user.firstName = profile.path("firstName").asText(null);
            user.lastName = profile.path("lastName").asText(null);
            user.phone = profile.path("phone").asText(null);
            user.zipcode = profile.path("zipcode").asText(null);
            u.path("acceptedTos").fields().forEachRemaining(e -> user.acceptedTos.put(e.getKey(), e.getValue().asInt()));
            if (user.userId == null) {
                user.userId = newId("user");
            }
            users.put(user.userId, user);
        }
        for (JsonNode a : seed.path("accounts")) {
            Account account = new Account();
            account.accountId = a.path("accountId").asText(null);
            if (account.accountId == null) {
                account.accountId = newId("account");
            }
            account.description = a.path("description").asText();
            for (JsonNode m : a.path("members")) {
                String userId = m.path("userId").asText();
                account.members.put(userId, new Member(userId, m.path("owner").asBoolean(), m.path("canWrite").asBoolean()));
            }
            accounts.put(account.accountId, account);
        }
        for (JsonNode t : seed.path("termsOfService")) {
            TermsOfService tos = new TermsOfService();
            tos.tosType = t.path("tosType").asText();
            tos.url = t.path("url").asText();
            tos.currentVersion = t.path("currentVersion").asInt();
            termsOfService.add(tos);
        }
        devices.load(seed);
    }

    public synchronized String newId(String prefix) {
        return prefix + "-" + (nextId++) + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    // ---- users ----

    public synchronized User findUserByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    public synchronized User getUser(String userId) {
        return users.get(userId);
    }

    /**
     * A new user with an account of their own (which they own), not yet verified unless said.
     */
    public synchronized User addUser(String email, String password, boolean verified) {
        User user = new User();
        user.userId = newId("user");
        user.email = email.trim();
        user.password = password;
        user.verified = verified;
        users.put(user.userId, user);

        Account account = new Account();
        account.accountId = newId("account");
        account.description = "Home";
        account.members.put(user.userId, new Member(user.userId, true, true));
        accounts.put(account.accountId, account);
        return user;
    }

    /**
     * Removes the user, their memberships and their sign-ins.
     */
    public synchronized void removeUser(String userId) {
        users.remove(userId);
        for (Account account : accounts.values()) {
            account.members.remove(userId);
        }
        sessionsByAuthToken.values().removeIf(s -> s.userId.equals(userId));
        grantsByAccessToken.values().removeIf(g -> g.userId.equals(userId));
        grantsByRefreshToken.values().removeIf(g -> g.userId.equals(userId));
    }

    // ---- mails and their links ----

    /** The cloud's address, for the links of its mails; StandInCloud.start sets it. */
    public String url = "";

    /**
     * Keeps the mail and prints it (no mail is sent): to, subject, and the link or token it
     * carries. A confirmation mail's link is the tokensignin address, which confirms the address
     * when opened.
     */
    public synchronized Mail sendMail(String to, String kind) {
        Mail mail = new Mail();
        mail.to = to;
        mail.kind = kind;
        mail.token = UUID.randomUUID().toString();
        mail.sentAt = System.currentTimeMillis();
        mails.add(mail);
        String subject = kind.equals(MAIL_VERIFY) ? "Confirm your email address"
                : kind.equals(MAIL_RESET) ? "Reset your password" : "You are invited to an account";
        String link = kind.equals(MAIL_VERIFY) ? url + AccountServiceRoutes.PREFIX + "/tokensignin?token=" + mail.token
                : "token " + mail.token;
        System.out.println("Stand-in mail to " + to + ": " + subject + ": " + link);
        return mail;
    }

    /** The mails of this kind sent to this address, oldest first. */
    public synchronized List<Mail> mailsTo(String email, String kind) {
        List<Mail> found = new ArrayList<>();
        for (Mail mail : mails) {
            if (mail.to.equalsIgnoreCase(email) && mail.kind.equals(kind)) {
                found.add(mail);
            }
        }
        return found;
    }

    private Mail findMail(String token, String kind) {
        for (Mail mail : mails) {
            if (mail.token.equals(token) && mail.kind.equals(kind)) {
                return mail;
            }
        }
        return null;
    }

    /**
     * What opening the link of a confirmation mail does: the address counts as confirmed. Answers
     * the user, or null when no confirmation mail has this token.
     */
    public synchronized User confirmEmail(String token) {
        Mail mail = findMail(token, MAIL_VERIFY);
        User user = (mail != null) ? findUserByEmail(mail.to) : null;
        if (user != null) {
            user.verified = true;
            mails.remove(mail);
        }
        return user;
    }

    /**
     * What following a password reset mail does: the user's password becomes newPassword, and
     * their sign-ins end. False when no reset mail has this token.
     */
    public synchronized boolean resetPassword(String token, String newPassword) {
        Mail mail = findMail(token, MAIL_RESET);
        User user = (mail != null) ? findUserByEmail(mail.to) : null;
        if (user == null) {
            return false;
        }
        user.password = newPassword;
        mails.remove(mail);
        sessionsByAuthToken.values().removeIf(s -> s.userId.equals(user.userId));
        grantsByAccessToken.values().removeIf(g -> g.userId.equals(user.userId));
        grantsByRefreshToken.values().removeIf(g -> g.userId.equals(user.userId));
        return true;
    }

    // ---- account service sessions ----

    public synchronized Session openSession(String userId) {
        Session session = new Session();
        session.sessionId = UUID.randomUUID().toString();
        session.authToken = UUID.randomUUID().toString();
        session.refreshToken = UUID.randomUUID().toString();
        session.userId = userId;
        session.expiresAt = System.currentTimeMillis() + sessionLifetimeMillis;
        sessionsByAuthToken.put(session.authToken, session);
        return session;
    }

    /** The live session with this auth token, or null. */
    public synchronized Session sessionByAuthToken(String authToken) {
        Session session = (authToken != null) ? sessionsByAuthToken.get(authToken) : null;
        if (session != null && session.expiresAt <= System.currentTimeMillis()) {
            sessionsByAuthToken.remove(authToken);
            return null;
        }
        return session;
    }

    /** The live session with this session id, or null. */
    public synchronized Session sessionById(String sessionId) {
        for (Session session : sessionsByAuthToken.values()) {
            if (session.sessionId.equals(sessionId)) {
                return sessionByAuthToken(session.authToken);
            }
        }
        return null;
    }

    public synchronized void closeSession(Session session) {
        sessionsByAuthToken.remove(session.authToken);
    }

    // ---- API tokens ----

    public synchronized Grant issueGrant(String userId) {
        Grant grant = new Grant();
        grant.accessToken = UUID.randomUUID().toString();
        grant.refreshToken = UUID.randomUUID().toString();
        grant.userId = userId;
        grant.expiresAt = System.currentTimeMillis() + accessTokenLifetimeMillis;
        grantsByAccessToken.put(grant.accessToken, grant);
        grantsByRefreshToken.put(grant.refreshToken, grant);
        return grant;
    }

    /** The live grant of this access token, or null when it is unknown, revoked or expired. */
    public synchronized Grant grantByAccessToken(String accessToken) {
        Grant grant = (accessToken != null) ? grantsByAccessToken.get(accessToken) : null;
        if (grant == null || grant.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return grant;
    }

    /**
     * Trades a refresh token for a new grant; the old grant (both its tokens) ends. Null when the
     * refresh token is unknown or already used.
     */
    public synchronized Grant refreshGrant(String refreshToken) {
        Grant old = (refreshToken != null) ? grantsByRefreshToken.get(refreshToken) : null;
        if (old == null) {
            return null;
        }
        revokeGrant(old);
        return issueGrant(old.userId);
    }

    public synchronized void revokeGrant(Grant grant) {
        grantsByAccessToken.remove(grant.accessToken);
        grantsByRefreshToken.remove(grant.refreshToken);
    }

    /** Makes every access token issued from now on expire after this long. */
    public synchronized void setAccessTokenLifetimeMillis(long millis) {
        accessTokenLifetimeMillis = millis;
    }

    public synchronized long getAccessTokenLifetimeMillis() {
        return accessTokenLifetimeMillis;
    }

    // ---- accounts ----

    public synchronized Account getAccount(String accountId) {
        return accounts.get(accountId);
    }

    /** The accounts this user may use, in the order they were made. */
    public synchronized List<Account> accountsOf(String userId) {
        List<Account> found = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (account.members.containsKey(userId)) {
                found.add(account);
            }
        }
        return found;
    }

    public synchronized TermsOfService findTermsOfService(String tosType) {
        for (TermsOfService tos : termsOfService) {
            if (tos.tosType.equals(tosType)) {
                return tos;
            }
        }
        return null;
    }

    /** Records an activity entry; historyId and createdTimestamp are filled in when absent. */
    public synchronized ObjectNode addActivity(String accountId, ObjectNode entry) {
        Account account = accounts.get(accountId);
        if (account == null) {
            throw new IllegalArgumentException("No account " + accountId);
        }
        if (!entry.hasNonNull("historyId")) {
            entry.put("historyId", newId("history"));
        }
        if (!entry.hasNonNull("createdTimestamp")) {
            entry.put("createdTimestamp", System.currentTimeMillis());
        }
        account.activity.add(entry);
        return entry;
    }

    // ---- rule actions ----

    public synchronized void addRuleActionListener(RuleActionListener listener) {
        ruleActionListeners.add(listener);
    }

    /** Records a device action a rule runs and tells the listeners. */
    public synchronized void runDeviceAction(String accountId, String ruleId, JsonNode deviceAction) {
        ObjectNode record = Json.object();
        record.put("ruleId", ruleId);
        record.put("deviceId", deviceAction.path("deviceId").asText(null));
        record.set("attributes", deviceAction.path("attributes"));
        accounts.get(accountId).executedActions.add(record);
        for (RuleActionListener listener : new ArrayList<>(ruleActionListeners)) {
            listener.onDeviceAction(accountId, ruleId, deviceAction);
        }
    }
}
