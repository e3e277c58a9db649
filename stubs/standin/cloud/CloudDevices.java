// Stand-in for the cloud service and the air conditioners behind it: the devices, their profiles
// and the device event stream, kept in memory. Not the real service.
package standin.cloud;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The cloud's devices. A device belongs to one account or to none (then it waits, in its box, for
 * an association with its activation code). Its attribute values are strings keyed by attribute
 * id, checked against its profile (data type, writability, the presentation's ranges and value
 * options, the offline schedule slot format) before they are taken. The stand-in is the device as
 * well: a write changes the values at once and they are confirmed on the event stream.
 *
 * <p>Each account has a device event stream: every change (device, attributes, deleted) is a
 * message with the account's next sequence number, sent to the streams open for the account and
 * kept in a short history, so a stream opened with since=N resumes after N; otherwise it starts
 * with a snapshot of the account's devices. Idle streams get a ping every getPingIntervalMillis.
 *
 * <p>The data lives in the CloudState and is guarded by its lock, like the rest of the cloud.
 */
public class CloudDevices {

    public static final String PROFILE_DIR = "stubs/standin/cloud/";

    public static final String SETUP_COMPLETE = "COMPLETE";
    public static final String SETUP_PENDING = "PENDING";

    /** The history kept for resuming streams, per account. */
    private static final int HISTORY_LENGTH = 500;
    private static final long DEFAULT_PING_INTERVAL_MILLIS = 15 * 1000L;
    private static final long DEFAULT_ACCESS_LIFETIME_MILLIS = 60 * 60 * 1000L;
    private static final int MAX_TEXT_LENGTH = 255;

    private static final String SLOT_SEMANTIC_TYPE_PREFIX = "Offline Schedule Slot ";
    private static final String[] VERSION_FIELDS = {"bootloaderVersionString", "applicationVersionString",
            "deviceDescriptionVersionString", "softDeviceVersionString", "hubVersionString", "wifiVersionString"};
    /** DAY HH:MM[ ID=VALUE]* (see io.drarino.sdk.scheduler.OfflineScheduleEvent). */
    private static final Pattern SLOT_TEXT = Pattern.compile("^[1-7] ([01]\\d|2[0-3]):[0-5]\\d( \\d+=\\S*)*$");
    private static final Pattern PLAIN_VALUE = Pattern.compile("^-?\\d+(\\.\\d+)?$|^[A-Za-z_]+$");

    private static final String CLOSE = "\u0000close";

    /** One device as the cloud holds it. */
    public static class Device {
        public String deviceId;
        /** Null while the device belongs to no account. */
        public String accountId;
        public String name;
        public String profileId;
        public String activationCode;
        public boolean available;
        public boolean direct;
        public boolean developerDevice;
        public int rssi;
        public boolean otaInProgress;
        public int otaProgress;
        /** The Wi-Fi network the device joined last, or null. */
        public String wifiSsid;
        public String setupState;
        public ObjectNode location;
        public ObjectNode versions;
        /** Hardware details: wifiMac, serialNumber. */
        public ObjectNode info;
        /** Attribute id to wire value. */
        public final Map<String, String> attributes = new LinkedHashMap<>();
        public long updatedAt;

        public String value(int attributeId) {
            return attributes.get(Integer.toString(attributeId));
        }
    }

    /** Access to an account's event stream, as POST /v1/conclave/access grants it. */
    public static class StreamAccess {
        public String token;
        public String userId;
        public String accountId;
        public long expiresAt;
    }

    private static class Sent {
        final long sequence;
        final String line;

        Sent(long sequence, String line) {
            this.sequence = sequence;
            this.line = line;
        }
    }

    private static class AccountStream {
        long sequence;
        final ArrayDeque<Sent> history = new ArrayDeque<>();
        final List<Subscriber> subscribers = new ArrayList<>();
    }

    private final CloudState state;
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, ObjectNode> profiles = new LinkedHashMap<>();
    private final Map<String, StreamAccess> accessByToken = new LinkedHashMap<>();
    private final Map<String, AccountStream> streams = new LinkedHashMap<>();
    private long pingIntervalMillis = DEFAULT_PING_INTERVAL_MILLIS;
    private long accessLifetimeMillis = DEFAULT_ACCESS_LIFETIME_MILLIS;

    public CloudDevices(CloudState state) {
        this.state = state;
        // The device actions that rules run are written to the devices like the app's writes.
        state.addRuleActionListener(this::runRuleAction);
    }

    // ---- seeding ----

    /**
     * Reads the seed's "profiles" (file names beside seed.json, or profile objects) and
     * "devices".
     */
    public void load(JsonNode seed) {
        synchronized (state) {
            for (JsonNode p : seed.path("profiles")) {
                ObjectNode profile = p.isTextual() ? readProfile(p.asText()) : (ObjectNode) p.deepCopy();
                profiles.put(profile.path("id").asText(), profile);
            }
            for (JsonNode d : seed.path("devices")) {
                Device device = new Device();
                device.deviceId = d.path("deviceId").asText(null);
                if (device.deviceId == null) {
                    device.deviceId = state.newId("device");
                }
                device.accountId = d.path("accountId").asText(null);
                device.name = d.path("name").asText(device.deviceId);
                device.profileId = d.path("profileId").asText(null);
                device.activationCode = d.path("activationCode").asText(null);
                device.available = d.path("available").asBoolean();
                device.direct = d.path("direct").asBoolean();
                device.developerDevice = d.path("developerDevice").asBoolean();
                device.rssi = d.path("rssi").asInt();
                device.wifiSsid = d.path("wifiSsid").asText(null);
                device.setupState = d.path("setupState").asText(device.accountId != null ? SETUP_COMPLETE : SETUP_PENDING);
                device.location = d.hasNonNull("location") ? (ObjectNode) d.get("location").deepCopy() : null;
                device.versions = d.hasNonNull("versions") ? (ObjectNode) d.get("versions").deepCopy() : Json.object();
                device.info = d.hasNonNull("info") ? (ObjectNode) d.get("info").deepCopy() : Json.object();
                d.path("attributes").fields().forEachRemaining(e -> device.attributes.put(e.getKey(), e.getValue().asText()));
                device.updatedAt = System.currentTimeMillis();
                if (device.accountId != null && state.getAccount(device.accountId) == null) {
                    throw new IllegalStateException("Device " + device.deviceId + " names no seeded account");
                }
                devices.put(device.deviceId, device);
            }
        }
    }

    /** A profile file: the class path resource beside this class, else the file under PROFILE_DIR. */
    private static ObjectNode readProfile(String name) {
        try (InputStream in = CloudDevices.class.getResourceAsStream(name)) {
            JsonNode profile = (in != null) ? Json.MAPPER.readTree(in) : Json.MAPPER.readTree(new File(PROFILE_DIR + name));
            if (!profile.isObject() || !profile.hasNonNull("id")) {
                throw new IllegalStateException("The profile " + name + " has no id");
            }
            return (ObjectNode) profile;
        } catch (IOException e) {
            throw new IllegalStateException("Can't read the stand-in cloud's profile " + name, e);
        }
    }

    // ---- lookups ----

    public Device get(String deviceId) {
        synchronized (state) {
            return (deviceId != null) ? devices.get(deviceId) : null;
        }
    }

    /** The account's devices, in the order they were made. */
    public List<Device> devicesOf(String accountId) {
        synchronized (state) {
            List<Device> found = new ArrayList<>();
            for (Device device : devices.values()) {
                if (accountId.equals(device.accountId)) {
                    found.add(device);
                }
            }
            return found;
        }
    }

    /**
     * The device with this activation code; case, spaces and dashes don't count, so
     * "ac 2000 0001" finds AC-2000-0001.
     */
    public Device findByActivationCode(String code) {
        String wanted = normalizeCode(code);
        synchronized (state) {
            for (Device device : devices.values()) {
                if (device.activationCode != null && !wanted.isEmpty() && normalizeCode(device.activationCode).equals(wanted)) {
                    return device;
                }
            }
            return null;
        }
    }

    private static String normalizeCode(String code) {
        return (code == null) ? "" : code.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
    }

    public ObjectNode getProfile(String profileId) {
        synchronized (state) {
            return (profileId != null) ? profiles.get(profileId) : null;
        }
    }

    /** The device as the API and the event stream show it (a DeviceState). */
    public ObjectNode stateOf(Device device) {
        synchronized (state) {
            ObjectNode node = Json.object();
            node.put("deviceId", device.deviceId);
            node.put("accountId", device.accountId);
            node.put("name", device.name);
            node.put("profileId", device.profileId);
            node.put("available", device.available);
            node.put("direct", device.direct);
            node.put("developerDevice", device.developerDevice);
            node.put("rssi", device.rssi);
            node.put("otaInProgress", device.otaInProgress);
            node.put("otaProgress", device.otaProgress);
            if (device.location != null) {
                node.set("location", device.location.deepCopy());
            }
            node.set("versions", device.versions.deepCopy());
            ObjectNode attributes = node.putObject("attributes");
            for (Map.Entry<String, String> entry : device.attributes.entrySet()) {
                attributes.put(entry.getKey(), entry.getValue());
            }
            // The device's firmware versions (2001-2006) and its Wi-Fi network (65004, 65005) read
            // as attributes too.
            for (int i = 0; i < VERSION_FIELDS.length; i++) {
                attributes.put(Integer.toString(2001 + i), device.versions.path(VERSION_FIELDS[i]).asText(""));
            }
            attributes.put("65004", (device.wifiSsid != null) ? device.wifiSsid : "");
            attributes.put("65005", Integer.toString(device.rssi));
            node.put("updatedAt", device.updatedAt);
            return node;
        }
    }

    // ---- attribute values ----

    private static JsonNode findAttribute(ObjectNode profile, int attributeId) {
        for (JsonNode attribute : profile.path("attributes")) {
            if (attribute.path("id").asInt() == attributeId) {
                return attribute;
            }
        }
        return null;
    }

    private static JsonNode defaultPresentation(ObjectNode profile) {
        JsonNode presentations = profile.path("presentations");
        if (presentations.has("default")) {
            return presentations.get("default");
        }
        Iterator<JsonNode> it = presentations.elements();
        return it.hasNext() ? it.next() : null;
    }

    private static JsonNode attributeOptions(ObjectNode profile, int attributeId) {
        JsonNode presentation = defaultPresentation(profile);
        if (presentation != null) {
            for (JsonNode options : presentation.path("attributeOptions")) {
                if (options.path("attributeId").asInt() == attributeId) {
                    return options;
                }
            }
        }
        return null;
    }

    private static String dataType(JsonNode attribute) {
        String name = attribute.path("dataType").asText("string").trim().toLowerCase(Locale.ROOT);
        if (name.equals("boolean") || name.equals("bool")) {
            return "boolean";
        }
        if (name.equals("integer") || name.equals("int") || name.equals("long") || name.equals("enum") || name.matches("u?int(8|16|32|64)")) {
            return "integer";
        }
        if (name.equals("decimal") || name.equals("float") || name.equals("double") || name.equals("number")
                || name.matches("(u?fixed|float)(8|16|32|64)?")) {
            return "decimal";
        }
        return "string";
    }

    private static HttpError invalid(int attributeId, String value, String why) {
        return HttpError.api(400, "invalid_value", "Attribute " + attributeId + " can't take " + value + ": " + why);
    }

    /**
     * The wire form the device keeps for a value written to the attribute; a 400 when the
     * profile has no such attribute, it can't be written (unless asDevice), or the value doesn't
     * fit its data type, range, value options or (for schedule slots) the slot format.
     */
    String checkValue(ObjectNode profile, int attributeId, String value, boolean asDevice) {
        JsonNode attribute = findAttribute(profile, attributeId);
        if (attribute == null) {
            throw HttpError.api(400, "unknown_attribute", "The device has no attribute " + attributeId);
        }
        if (!asDevice && !attribute.path("writable").asBoolean()) {
            throw HttpError.api(400, "read_only", "Attribute " + attributeId + " can't be written");
        }
        if (value == null) {
            throw invalid(attributeId, "null", "no value");
        }
        String type = dataType(attribute);
        if (type.equals("string")) {
            if (value.length() > MAX_TEXT_LENGTH) {
                throw invalid(attributeId, value, "longer than " + MAX_TEXT_LENGTH);
            }
            String semanticType = attribute.path("semanticType").asText("");
            if (semanticType.startsWith(SLOT_SEMANTIC_TYPE_PREFIX) && !value.isEmpty() && !SLOT_TEXT.matcher(value).matches()) {
                throw invalid(attributeId, value, "not a schedule slot (DAY HH:MM ID=VALUE ...)");
            }
            return value;
        }

        BigDecimal number;
        String text = value.trim();
        if (type.equals("boolean") && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
            number = text.equalsIgnoreCase("true") ? BigDecimal.ONE : BigDecimal.ZERO;
        } else {
            try {
                number = new BigDecimal(text);
            } catch (NumberFormatException e) {
                throw invalid(attributeId, value, "not a number");
            }
        }
        String wire;
        if (type.equals("boolean")) {
            if (number.signum() != 0 && number.compareTo(BigDecimal.ONE) != 0) {
                throw invalid(attributeId, value, "not 0 or 1");
            }
            wire = number.signum() != 0 ? "1" : "0";
        } else if (type.equals("integer")) {
            try {
                wire = number.toBigIntegerExact().toString();
            } catch (ArithmeticException e) {
                throw invalid(attributeId, value, "not a whole number");
            }
        } else {
            wire = number.toPlainString();
        }

        JsonNode options = attributeOptions(profile, attributeId);
        JsonNode range = (options != null) ? options.get("rangeOptions") : null;
        if (range != null && range.isObject()) {
            BigDecimal min = range.has("min") ? range.get("min").decimalValue() : BigDecimal.ZERO;
            BigDecimal max = range.has("max") ? range.get("max").decimalValue() : BigDecimal.valueOf(100);
            BigDecimal step = range.has("step") ? range.get("step").decimalValue() : BigDecimal.ONE;
            if (number.compareTo(min) < 0 || number.compareTo(max) > 0) {
                throw invalid(attributeId, value, "outside " + min.toPlainString() + ".." + max.toPlainString());
            }
            if (step.signum() > 0 && number.subtract(min).remainder(step).signum() != 0) {
                throw invalid(attributeId, value, "not a step of " + step.toPlainString() + " from " + min.toPlainString());
            }
        }
        JsonNode valueOptions = (options != null) ? options.get("valueOptions") : null;
        if (valueOptions != null && valueOptions.size() > 0 && allPlain(valueOptions)) {
            boolean listed = false;
            for (JsonNode option : valueOptions) {
                String match = option.path("match").asText().trim();
                if (match.matches("-?\\d+(\\.\\d+)?") && new BigDecimal(match).compareTo(number) == 0) {
                    listed = true;
                }
            }
            if (!listed) {
                throw invalid(attributeId, value, "not one of the attribute's options");
            }
        }
        return wire;
    }

    /** Whether every option names one plain number (no ranges, comparisons or "*"). */
    private static boolean allPlain(JsonNode valueOptions) {
        for (JsonNode option : valueOptions) {
            String match = option.path("match").asText("").trim();
            if (!match.matches("-?\\d+(\\.\\d+)?")) {
                return false;
            }
        }
        return true;
    }

    /** What the activity list shows for the attribute: its label, or "NONE" (the app hides those). */
    private static String activityLabel(ObjectNode profile, int attributeId) {
        JsonNode options = attributeOptions(profile, attributeId);
        String label = (options != null) ? Json.text(options, "label") : null;
        return (label != null) ? label : "NONE";
    }

    private static String activityValue(ObjectNode profile, int attributeId, String wire) {
        JsonNode options = attributeOptions(profile, attributeId);
        if (options == null) {
            return wire;
        }
        for (JsonNode option : options.path("valueOptions")) {
            String match = option.path("match").asText().trim();
            boolean same = match.equals(wire);
            if (!same && match.matches("-?\\d+(\\.\\d+)?") && wire.matches("-?\\d+(\\.\\d+)?")) {
                same = new BigDecimal(match).compareTo(new BigDecimal(wire)) == 0;
            }
            String label = Json.text(option.path("apply"), "label");
            if (same && label != null) {
                return label;
            }
        }
        String unit = Json.text(options.path("rangeOptions"), "unitLabel");
        return (unit != null) ? wire + unit : wire;
    }

    private ObjectNode requireProfile(Device device) {
        ObjectNode profile = profiles.get(device.profileId);
        if (profile == null) {
            throw HttpError.api(500, "server_error", "Device " + device.deviceId + " has no profile " + device.profileId);
        }
        return profile;
    }

    /**
     * A write from a user or a rule: every value is checked first (400 for any bad one, and then
     * nothing changes), the device must be reachable (409 "device_unavailable"); then the device
     * takes them, the stream confirms them in an attributes message that echoes requestId, and
     * each changed value is recorded as activity. Answers the values taken.
     */
    public Map<String, String> write(Device device, Map<Integer, String> values, String requestId) {
        synchronized (state) {
            if (values.isEmpty()) {
                throw HttpError.api(400, "invalid_request", "No attributes to write");
            }
            ObjectNode profile = requireProfile(device);
            Map<String, String> checked = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> entry : values.entrySet()) {
                checked.put(Integer.toString(entry.getKey()), checkValue(profile, entry.getKey(), entry.getValue(), false));
            }
            if (!device.available) {
                throw HttpError.api(409, "device_unavailable", "Device " + device.deviceId + " is not connected");
            }
            apply(device, profile, checked, requestId);
            return checked;
        }
    }

    /**
     * Values the device itself reports (a room temperature, a filter that needs cleaning):
     * checked against the data types, but read-only attributes may change too.
     */
    public void report(String deviceId, Map<Integer, String> values) {
        synchronized (state) {
            Device device = devices.get(deviceId);
            if (device == null) {
                throw new IllegalArgumentException("No device " + deviceId);
            }
            ObjectNode profile = requireProfile(device);
            Map<String, String> checked = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> entry : values.entrySet()) {
                checked.put(Integer.toString(entry.getKey()), checkValue(profile, entry.getKey(), entry.getValue(), true));
            }
            apply(device, profile, checked, null);
        }
    }

    private void apply(Device device, ObjectNode profile, Map<String, String> checked, String requestId) {
        List<String> changed = new ArrayList<>();
        for (Map.Entry<String, String> entry : checked.entrySet()) {
            String old = device.attributes.put(entry.getKey(), entry.getValue());
            if (!entry.getValue().equals(old)) {
                changed.add(entry.getKey());
            }
        }
        device.updatedAt = System.currentTimeMillis();
        if (device.accountId == null) {
            return;
        }
        ObjectNode message = Json.object();
        message.put("type", "attributes");
        message.put("deviceId", device.deviceId);
        ObjectNode attributes = message.putObject("attributes");
        for (Map.Entry<String, String> entry : checked.entrySet()) {
            attributes.put(entry.getKey(), entry.getValue());
        }
        if (requestId != null) {
            message.put("requestId", requestId);
        }
        push(device.accountId, message);

        for (String attributeId : changed) {
            int id = Integer.parseInt(attributeId);
            ObjectNode entry = activity(device, "ATTRIBUTE");
            entry.put("attributeId", id);
            entry.put("attributeLabel", activityLabel(profile, id));
            entry.put("attributeValue", activityValue(profile, id, checked.get(attributeId)));
            state.addActivity(device.accountId, entry);
        }
    }

    private static ObjectNode activity(Device device, String historyType) {
        ObjectNode entry = Json.object();
        entry.put("historyType", historyType);
        entry.put("deviceId", device.deviceId);
        entry.put("deviceFriendlyName", device.name);
        return entry;
    }

    private void runRuleAction(String accountId, String ruleId, JsonNode deviceAction) {
        synchronized (state) {
            Device device = devices.get(deviceAction.path("deviceId").asText(""));
            if (device == null || !accountId.equals(device.accountId)) {
                throw HttpError.api(409, "conflict", "Rule " + ruleId + " names a device that is not in the account");
            }
            Map<Integer, String> values = new LinkedHashMap<>();
            for (JsonNode value : deviceAction.path("attributes")) {
                values.put(value.path("id").asInt(), Json.text(value, "value"));
            }
            write(device, values, null);
        }
    }

    // ---- the device's life ----

    /**
     * Adds the device to the account (taking it from another account, which is told it was
     * deleted), optionally under a new name. It reports its setup as pending until the app says
     * otherwise, unless it is already on the Wi-Fi.
     */
    public void associate(Device device, CloudState.Account account, String friendlyName) {
        synchronized (state) {
            if (device.accountId != null && !device.accountId.equals(account.accountId)) {
                disassociate(device);
            }
            device.accountId = account.accountId;
            if (friendlyName != null && !friendlyName.trim().isEmpty()) {
                device.name = friendlyName.trim();
            }
            device.setupState = device.direct && device.available ? SETUP_COMPLETE : SETUP_PENDING;
            device.updatedAt = System.currentTimeMillis();
            pushDevice(device);
            ObjectNode entry = activity(device, "ASSOCIATE");
            entry.put("attributeValue", "Added");
            state.addActivity(account.accountId, entry);
        }
    }

    /** Takes the device out of its account; it keeps its code, so it can be associated again. */
    public void disassociate(Device device) {
        synchronized (state) {
            String accountId = device.accountId;
            if (accountId == null) {
                return;
            }
            ObjectNode entry = activity(device, "DISASSOCIATE");
            entry.put("attributeValue", "Removed");
            state.addActivity(accountId, entry);
            device.accountId = null;
            device.location = null;
            device.updatedAt = System.currentTimeMillis();
            ObjectNode message = Json.object();
            message.put("type", "deleted");
            message.put("deviceId", device.deviceId);
            push(accountId, message);
        }
    }

    public void rename(Device device, String name) {
        synchronized (state) {
            device.name = name;
            device.updatedAt = System.currentTimeMillis();
            pushDevice(device);
        }
    }

    public void setLocation(Device device, ObjectNode location) {
        synchronized (state) {
            device.location = location;
            device.updatedAt = System.currentTimeMillis();
            pushDevice(device);
        }
    }

    /**
     * What the device does once it has joined a Wi-Fi network: it is reachable on its own, with
     * this signal strength, and its setup is complete.
     */
    public void joinWifi(Device device, String ssid, int rssi) {
        synchronized (state) {
            boolean wasAvailable = device.available;
            device.available = true;
            device.direct = true;
            device.rssi = rssi;
            device.wifiSsid = ssid;
            device.setupState = SETUP_COMPLETE;
            device.updatedAt = System.currentTimeMillis();
            pushDevice(device);
            if (!wasAvailable && device.accountId != null) {
                ObjectNode entry = activity(device, "AVAILABLE");
                entry.put("attributeValue", "Connected to " + ssid);
                state.addActivity(device.accountId, entry);
            }
        }
    }

    /** The device dropped off its network. */
    public void goOffline(Device device) {
        synchronized (state) {
            if (!device.available) {
                return;
            }
            device.available = false;
            device.updatedAt = System.currentTimeMillis();
            pushDevice(device);
            if (device.accountId != null) {
                ObjectNode entry = activity(device, "UNAVAILABLE");
                entry.put("attributeValue", "Offline");
                state.addActivity(device.accountId, entry);
            }
        }
    }

    /** The device reports an error status, such as "Status::FAIL"; its account's streams get an error message. */
    public void reportError(Device device, String status) {
        synchronized (state) {
            if (device.accountId != null) {
                ObjectNode message = Json.object();
                message.put("type", "error");
                message.put("deviceId", device.deviceId);
                message.put("status", status);
                push(device.accountId, message);
            }
        }
    }

    /** The device is connected but has stopped answering; its account's streams get a mute message. */
    public void mute(Device device) {
        synchronized (state) {
            if (device.accountId != null) {
                ObjectNode message = Json.object();
                message.put("type", "mute");
                message.put("deviceId", device.deviceId);
                push(device.accountId, message);
            }
        }
    }

    private void pushDevice(Device device) {
        if (device.accountId != null) {
            ObjectNode message = Json.object();
            message.put("type", "device");
            message.put("deviceId", device.deviceId);
            message.set("device", stateOf(device));
            push(device.accountId, message);
        }
    }

    // ---- the event stream ----

    public void setPingIntervalMillis(long millis) {
        synchronized (state) {
            pingIntervalMillis = millis;
        }
    }

    public long getPingIntervalMillis() {
        synchronized (state) {
            return pingIntervalMillis;
        }
    }

    /** Makes stream access granted from now on expire after this long. */
    public void setAccessLifetimeMillis(long millis) {
        synchronized (state) {
            accessLifetimeMillis = millis;
        }
    }

    /**
     * Access to the stream of the account asked for, else of the account the user owns, else of
     * their first; 404 when there is no such account, 403 when the user isn't a member.
     */
    public StreamAccess grantAccess(CloudState.User user, String accountId) {
        synchronized (state) {
            CloudState.Account account = null;
            if (accountId != null && !accountId.isEmpty()) {
                account = state.getAccount(accountId);
                if (account == null) {
                    throw HttpError.api(404, "not_found", "No account " + accountId);
                }
                if (!account.members.containsKey(user.userId)) {
                    throw HttpError.api(403, "forbidden", "Not a user of this account");
                }
            } else {
                for (CloudState.Account a : state.accountsOf(user.userId)) {
                    if (account == null || (a.members.get(user.userId).owner && !account.members.get(user.userId).owner)) {
                        account = a;
                    }
                }
                if (account == null) {
                    throw HttpError.api(404, "not_found", "The user has no account");
                }
            }
            StreamAccess access = new StreamAccess();
            access.token = UUID.randomUUID().toString();
            access.userId = user.userId;
            access.accountId = account.accountId;
            access.expiresAt = System.currentTimeMillis() + accessLifetimeMillis;
            accessByToken.put(access.token, access);
            return access;
        }
    }

    /**
     * The live access of this token; 401 when the token is missing, unknown or expired, 403 when
     * its user no longer uses the account.
     */
    public StreamAccess checkAccess(String token) {
        synchronized (state) {
            StreamAccess access = (token != null) ? accessByToken.get(token) : null;
            if (access == null || access.expiresAt <= System.currentTimeMillis()) {
                if (access != null) {
                    accessByToken.remove(token);
                }
                throw HttpError.api(401, "invalid_token", token == null ? "No stream token" : "The stream token is not valid or has expired");
            }
            CloudState.Account account = state.getAccount(access.accountId);
            if (account == null || !account.members.containsKey(access.userId)) {
                throw HttpError.api(403, "forbidden", "Not a user of this account");
            }
            return access;
        }
    }

    private AccountStream streamOf(String accountId) {
        return streams.computeIfAbsent(accountId, id -> new AccountStream());
    }

    /** The last sequence number the account's stream gave out. */
    public long getSequence(String accountId) {
        synchronized (state) {
            return streamOf(accountId).sequence;
        }
    }

    /** The number of streams open for the account. */
    public int getOpenStreamCount(String accountId) {
        synchronized (state) {
            return streamOf(accountId).subscribers.size();
        }
    }

    /**
     * Sends the message to the account's streams with the account's next sequence number, and
     * keeps it for streams that resume.
     */
    public void push(String accountId, ObjectNode message) {
        synchronized (state) {
            AccountStream stream = streamOf(accountId);
            message.put("sequence", ++stream.sequence);
            message.put("accountId", accountId);
            String line = toLine(message);
            stream.history.addLast(new Sent(stream.sequence, line));
            while (stream.history.size() > HISTORY_LENGTH) {
                stream.history.removeFirst();
            }
            for (Subscriber subscriber : stream.subscribers) {
                subscriber.queue.add(line);
            }
        }
    }

    /** Tells the account's streams that data of this kind (such as "devices") must be loaded again. */
    public void invalidate(String accountId, String kind) {
        ObjectNode message = Json.object();
        message.put("type", "invalidate");
        message.put("kind", kind);
        push(accountId, message);
    }

    private static String toLine(ObjectNode message) {
        try {
            return Json.MAPPER.writeValueAsString(message);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private ObjectNode snapshot(String accountId) {
        ObjectNode message = Json.object();
        message.put("type", "snapshot");
        message.put("sequence", streamOf(accountId).sequence);
        message.put("accountId", accountId);
        ArrayNode list = message.putArray("devices");
        for (Device device : devicesOf(accountId)) {
            list.add(stateOf(device));
        }
        return message;
    }

    /**
     * Starts writing the account's stream to out: the messages after since when the history
     * still has them all, else a snapshot first; then every message, and pings while idle. The
     * stream ends when the client goes away or closeStreams is called; then onEnd runs.
     */
    public void openStream(String accountId, long since, OutputStream out, Runnable onEnd) {
        synchronized (state) {
            AccountStream stream = streamOf(accountId);
            Subscriber subscriber = new Subscriber(accountId, out, onEnd);
            boolean resumable = since > 0 && since <= stream.sequence
                    && (since == stream.sequence || (!stream.history.isEmpty() && stream.history.getFirst().sequence <= since + 1));
            if (resumable) {
                for (Sent sent : stream.history) {
                    if (sent.sequence > since) {
                        subscriber.queue.add(sent.line);
                    }
                }
            } else {
                subscriber.queue.add(toLine(snapshot(accountId)));
            }
            stream.subscribers.add(subscriber);
            Thread thread = new Thread(subscriber, "stand-in-stream-" + accountId);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Ends every open stream (the server stops). */
    public void closeStreams() {
        synchronized (state) {
            for (AccountStream stream : streams.values()) {
                for (Subscriber subscriber : stream.subscribers) {
                    subscriber.queue.add(CLOSE);
                }
            }
        }
    }

    /** Ends the account's open streams, as a dropped connection does; clients connect again. */
    public void dropStreams(String accountId) {
        synchronized (state) {
            for (Subscriber subscriber : streamOf(accountId).subscribers) {
                subscriber.queue.add(CLOSE);
            }
        }
    }

    /** Writes one open stream on its own thread, so pushing never waits for a client. */
    private class Subscriber implements Runnable {
        final String accountId;
        final OutputStream out;
        final Runnable onEnd;
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        Subscriber(String accountId, OutputStream out, Runnable onEnd) {
            this.accountId = accountId;
            this.out = out;
            this.onEnd = onEnd;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    String line = queue.poll(getPingIntervalMillis(), TimeUnit.MILLISECONDS);
                    if (CLOSE.equals(line)) {
                        break;
                    }
                    if (line == null) {
                        line = "{\"type\":\"ping\"}";
                    }
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                // The client went away.
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                synchronized (state) {
                    streamOf(accountId).subscribers.remove(this);
                }
                try {
                    out.close();
                } catch (IOException ignored) {
                    // Already gone.
                }
                onEnd.run();
            }
        }
    }
}
