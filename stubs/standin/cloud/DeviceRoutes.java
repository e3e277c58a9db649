// Stand-in for the cloud service: the device paths of DrarinoClientAPI (devices, attribute writes,
// association, profiles, the device event stream) and the call a device makes once it is on the
// Wi-Fi, in memory. Not the real service.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device paths. Like ApiRoutes they need a live access token ("Authorization: Bearer"; 401)
 * and, under /v1/accounts/{accountId}, a member of the account (403; unknown accounts 404);
 * changes need write access (403). A device that is not in the account is 404. Malformed requests
 * and values a device can't take are 400; a write to a device that is not connected is 409
 * "device_unavailable"; associating a device that belongs to another account is 409
 * "transfer_verification_required" (POST .../devices/transfer moves it), one already in the
 * account 409 "already_associated", an unknown code 400 "invalid_activation_code".
 *
 * <p>The event stream (GET /v1/conclave/stream?token=..[&amp;since=..]) takes the token of
 * POST /v1/conclave/access instead of a bearer token (401 without a valid one) and answers
 * newline-delimited JSON (see CloudDevices).
 *
 * <p>POST /v1/standin/devices/{deviceId}/wifi {"ssid", "rssi"} is what the device itself calls,
 * without a token, once it has joined a Wi-Fi network: it becomes reachable on its own with that
 * signal (rssi in dBm, DEFAULT_RSSI when left out), and a device message goes to its account's
 * streams. The answer is the device's state.
 */
public class DeviceRoutes implements StandInCloud.RouteSet {

    public static final String STREAM_PATH = "/v1/conclave/stream";
    public static final String STREAM_CONTENT_TYPE = "application/x-ndjson; charset=utf-8";
    /** The signal strength of a device that joins the Wi-Fi without saying it. */
    public static final int DEFAULT_RSSI = -60;

    private StandInCloud cloud;
    private CloudState state;
    private CloudDevices devices;

    @Override
    public void register(StandInCloud cloud) {
        this.cloud = cloud;
        this.state = cloud.state();
        this.devices = state.devices;

        cloud.route("GET", "/v1/accounts/{accountId}/devices", this::getDevices);
        cloud.route("POST", "/v1/accounts/{accountId}/devices", this::associate);
        cloud.route("POST", "/v1/accounts/{accountId}/devices/transfer", this::transfer);
        cloud.route("GET", "/v1/accounts/{accountId}/devices/{deviceId}", this::getDevice);
        cloud.route("DELETE", "/v1/accounts/{accountId}/devices/{deviceId}", this::deleteDevice);
        cloud.route("POST", "/v1/accounts/{accountId}/devices/{deviceId}/attributes", this::postAttributes);
        cloud.route("PUT", "/v1/accounts/{accountId}/devices/{deviceId}/name", this::putName);
        cloud.route("GET", "/v1/accounts/{accountId}/devices/{deviceId}/location", this::getLocation);
        cloud.route("PUT", "/v1/accounts/{accountId}/devices/{deviceId}/location", this::putLocation);
        cloud.route("PUT", "/v1/accounts/{accountId}/devices/{deviceId}/setup-state", this::putSetupState);
        cloud.route("GET", "/v1/accounts/{accountId}/devices/{deviceId}/info", this::getInfo);
        cloud.route("GET", "/v1/accounts/{accountId}/devices/{deviceId}/versions", this::getVersions);

        cloud.route("GET", "/v1/profiles/{profileId}", this::getProfile);
        cloud.route("POST", "/v1/conclave/access", this::conclaveAccess);
        cloud.route("GET", STREAM_PATH, this::stream);

        cloud.route("POST", "/v1/standin/devices/{deviceId}/wifi", this::joinedWifi);
    }

    // ---- helpers ----

    private CloudState.Account account(Call call, CloudState.User user) {
        return cloud.memberAccount(user, call.var("accountId"));
    }

    private static void requireWrite(CloudState.Account account, CloudState.User user) {
        CloudState.Member member = account.members.get(user.userId);
        if (!member.owner && !member.canWrite) {
            throw HttpError.api(403, "forbidden", "No write access to this account");
        }
    }

    /** The path's device, which must be in the path's account (else 404). */
    private CloudDevices.Device device(Call call, CloudState.Account account) {
        CloudDevices.Device device = devices.get(call.var("deviceId"));
        if (device == null || !account.accountId.equals(device.accountId)) {
            throw HttpError.api(404, "not_found", "No device " + call.var("deviceId") + " in this account");
        }
        return device;
    }

    private CloudDevices.Device memberDevice(Call call) {
        CloudState.User user = cloud.apiUser(call);
        return device(call, account(call, user));
    }

    private CloudDevices.Device writableDevice(Call call) {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        return device(call, account);
    }

    // ---- devices ----

    private void getDevices(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        ArrayNode answer = Json.array();
        for (CloudDevices.Device device : devices.devicesOf(account.accountId)) {
            answer.add(devices.stateOf(device));
        }
        call.ok(answer);
    }

    private void getDevice(Call call) throws IOException {
        call.ok(devices.stateOf(memberDevice(call)));
    }

    private void deleteDevice(Call call) throws IOException {
        devices.disassociate(writableDevice(call));
        call.done();
    }

    /**
     * {"requestId", "attributes": [{"attributeId", "value"}]}: 202 {"requestId"}; the device's
     * values follow on the event stream with the same requestId. A request without an id gets
     * one.
     */
    private void postAttributes(Call call) throws IOException {
        CloudDevices.Device device = writableDevice(call);
        ObjectNode body = call.bodyObject();
        JsonNode list = body.path("attributes");
        if (!list.isArray() || list.size() == 0) {
            throw HttpError.api(400, "invalid_request", "No attributes to write");
        }
        Map<Integer, String> values = new LinkedHashMap<>();
        for (JsonNode entry : list) {
            JsonNode id = entry.path("attributeId");
            if (!id.canConvertToInt() || !entry.has("value") || entry.get("value").isContainerNode()) {
                throw HttpError.api(400, "invalid_request", "An attribute write needs an attributeId and a value");
            }
            values.put(id.asInt(), entry.get("value").isNull() ? null : entry.get("value").asText());
        }
        String requestId = Json.text(body, "requestId");
        if (requestId == null || requestId.isEmpty()) {
            requestId = UUID.randomUUID().toString();
        }
        devices.write(device, values, requestId);
        ObjectNode answer = Json.object();
        answer.put("requestId", requestId);
        call.json(202, answer);
    }

    private void putName(Call call) throws IOException {
        CloudDevices.Device device = writableDevice(call);
        String name = Json.requiredText(call.bodyObject(), "friendlyName").trim();
        devices.rename(device, name);
        ObjectNode answer = Json.object();
        answer.put("friendlyName", device.name);
        call.ok(answer);
    }

    private void getLocation(Call call) throws IOException {
        CloudDevices.Device device = memberDevice(call);
        if (device.location == null) {
            throw HttpError.api(404, "not_found", "Device " + device.deviceId + " has no location");
        }
        call.ok(device.location);
    }

    private static void checkCoordinate(JsonNode body, String field, double limit) {
        String text = Json.requiredText(body, field);
        double value;
        try {
            value = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw HttpError.api(400, "invalid_request", field + " is not a number: " + text);
        }
        if (Double.isNaN(value) || value < -limit || value > limit) {
            throw HttpError.api(400, "invalid_request", field + " is out of range: " + text);
        }
    }

    private void putLocation(Call call) throws IOException {
        CloudDevices.Device device = writableDevice(call);
        ObjectNode body = call.bodyObject();
        checkCoordinate(body, "latitude", 90);
        checkCoordinate(body, "longitude", 180);
        ObjectNode location = Json.object();
        location.put("latitude", Json.text(body, "latitude").trim());
        location.put("longitude", Json.text(body, "longitude").trim());
        if (body.path("formattedAddressLines").isArray()) {
            location.set("formattedAddressLines", body.get("formattedAddressLines").deepCopy());
        }
        String source = Json.text(body, "locationSourceType");
        location.put("locationSourceType", source != null ? source : "USER_DEFINED_LOCATION");
        devices.setLocation(device, location);
        call.done();
    }

    private void putSetupState(Call call) throws IOException {
        CloudDevices.Device device = writableDevice(call);
        device.setupState = Json.requiredText(call.bodyObject(), "setupState");
        call.done();
    }

    private void getInfo(Call call) throws IOException {
        CloudDevices.Device device = memberDevice(call);
        ObjectNode answer = Json.object();
        answer.set("extendedData", device.info.deepCopy());
        call.ok(answer);
    }

    private void getVersions(Call call) throws IOException {
        call.ok(memberDevice(call).versions);
    }

    // ---- association ----

    /** The device and its profile, as an association answers them. */
    private ObjectNode associateResponse(CloudDevices.Device device) {
        ObjectNode answer = Json.object();
        answer.put("deviceId", device.deviceId);
        answer.put("developerDevice", device.developerDevice);
        answer.set("deviceState", devices.stateOf(device));
        ObjectNode profile = devices.getProfile(device.profileId);
        answer.set("profile", profile != null ? profile.deepCopy() : null);
        return answer;
    }

    private CloudDevices.Device deviceByCode(JsonNode body) {
        String code = Json.requiredText(body, "activationCode");
        CloudDevices.Device device = devices.findByActivationCode(code);
        if (device == null) {
            throw HttpError.api(400, "invalid_activation_code", "No device has the code " + code);
        }
        return device;
    }

    private void associate(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        ObjectNode body = call.bodyObject();
        CloudDevices.Device device = deviceByCode(body);
        if (account.accountId.equals(device.accountId)) {
            throw HttpError.api(409, "already_associated", "The device is in this account already");
        }
        if (device.accountId != null) {
            throw HttpError.api(409, "transfer_verification_required", "The device belongs to another account");
        }
        devices.associate(device, account, Json.text(body, "friendlyName"));
        call.json(201, associateResponse(device));
    }

    private void transfer(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        CloudState.Account account = account(call, user);
        requireWrite(account, user);
        ObjectNode body = call.bodyObject();
        CloudDevices.Device device = deviceByCode(body);
        if (account.accountId.equals(device.accountId)) {
            throw HttpError.api(409, "already_associated", "The device is in this account already");
        }
        devices.associate(device, account, Json.text(body, "friendlyName"));
        call.json(201, associateResponse(device));
    }

    // ---- profiles and the event stream ----

    private void getProfile(Call call) throws IOException {
        cloud.apiUser(call);
        ObjectNode profile = devices.getProfile(call.var("profileId"));
        if (profile == null) {
            throw HttpError.api(404, "not_found", "No profile " + call.var("profileId"));
        }
        call.ok(profile);
    }

    /**
     * {"accountId", "userId", "clientType", "installationId", "sessionTracing"}: the stream's
     * URL on the host the request came to, a token and the account granted.
     */
    private void conclaveAccess(Call call) throws IOException {
        CloudState.User user = cloud.apiUser(call);
        JsonNode body = call.body();
        String userId = Json.text(body, "userId");
        if (userId != null && !userId.isEmpty() && !userId.equals(user.userId)) {
            throw HttpError.api(403, "forbidden", "Not this user");
        }
        CloudDevices.StreamAccess access = devices.grantAccess(user, Json.text(body, "accountId"));
        String host = call.header("Host");
        ObjectNode answer = Json.object();
        answer.put("url", (host != null ? "http://" + host : cloud.getUrl()) + STREAM_PATH);
        answer.put("token", access.token);
        answer.put("accountId", access.accountId);
        answer.put("expiresAt", access.expiresAt);
        call.ok(answer);
    }

    private void stream(Call call) throws IOException {
        CloudDevices.StreamAccess access = devices.checkAccess(call.query("token"));
        long since = 0;
        String sinceText = call.query("since");
        if (sinceText != null && !sinceText.isEmpty()) {
            try {
                since = Long.parseLong(sinceText);
            } catch (NumberFormatException e) {
                throw HttpError.api(400, "invalid_request", "since is not a number: " + sinceText);
            }
        }
        OutputStream out = call.keepOpen(200, STREAM_CONTENT_TYPE);
        devices.openStream(access.accountId, since, out, call::closeKept);
    }

    // ---- the device ----

    private void joinedWifi(Call call) throws IOException {
        CloudDevices.Device device = devices.get(call.var("deviceId"));
        if (device == null) {
            throw HttpError.api(404, "not_found", "No device " + call.var("deviceId"));
        }
        ObjectNode body = call.bodyObject();
        String ssid = Json.requiredText(body, "ssid");
        JsonNode rssi = body.path("rssi");
        int dbm = rssi.isMissingNode() ? DEFAULT_RSSI : rssi.asInt(1);
        if ((!rssi.isMissingNode() && !rssi.canConvertToInt()) || dbm > 0 || dbm < -127) {
            throw HttpError.api(400, "invalid_request", "rssi must be a signal strength in dBm (-127..0)");
        }
        devices.joinWifi(device, ssid, dbm);
        call.ok(devices.stateOf(device));
    }
}
