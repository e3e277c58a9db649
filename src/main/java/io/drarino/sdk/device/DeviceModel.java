/*
 * Holds one device's cloud state and attribute values in memory and carries writes to them through
 * to confirmation. send() records each written value in pendingWrites under a request id built by
 * newRequestId from a static prefix and counter, then posts it. applyState and applyAttributes,
 * called by the collection, fill currentValues and end pending entries by request id or by equal
 * value, while onWriteFailed and a per-request timer drop them by request id. Fields are guarded
 * by the instance lock, and subject emissions and calls into the owner happen after it is
 * released. startViewing and stopViewing keep a viewer count that owns one periodic refresh
 * subscription, which dispose ends.
 */
package io.drarino.sdk.device;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.AttributeWriteBody;
import io.drarino.sdk.client.drarino.models.DeviceError;
import io.drarino.sdk.client.drarino.models.DeviceRequest;
import io.drarino.sdk.client.drarino.models.DeviceState;
import io.drarino.sdk.client.drarino.models.DeviceVersions;
import io.drarino.sdk.client.drarino.models.DrarinoError;
import io.drarino.sdk.client.drarino.models.ErrorBody;
import io.drarino.sdk.client.drarino.models.LocationState;
import io.drarino.sdk.client.drarino.models.RequestResponse;
import io.drarino.sdk.utils.Analytics;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * One device of the account, kept current by the DeviceCollection from the event stream: its
 * name, reachability, profile and the values of its attributes.
 *
 * <p>A write sends the new values to the cloud (POST .../devices/{id}/attributes) under a new
 * request id and keeps them as pending: readPendingValue answers them and getState() is
 * WAITING_FOR_UPDATE. The cloud confirms with an attributes message on the event stream; its
 * values become current and the pending ones end (those of its request id, and any the new value
 * equals). A failed request drops its pending values and reports an ApiClientError; values not
 * confirmed within 20 s are dropped too. Every change is emitted on getUpdateObservable().
 */
public class DeviceModel implements ControlModel {

    /**
     * getState derives the state from pendingWrites and hasValues each time; it is not stored.
     */
    public enum State {
        /**
         * Nothing is known of the device's values yet.
         */
        UNKNOWN,
        /**
         * Values have arrived, through applyState with attributes or through applyAttributes, and
         * no write is pending.
         */
        UP_TO_DATE,
        /**
         * Values were written and not yet confirmed.
         */
        WAITING_FOR_UPDATE
    }

    /**
     * A request to the API for this device failed: code is the HTTP status (0 without an answer),
     * status the API's error code (null when its answer had none).
     */
    public static class ApiClientError extends DrarinoError {
        public int code;
        public String status;
        public String message;

        public ApiClientError(int code, String status, String message) {
            this.code = code;
            this.status = status;
            this.message = message;
        }

        /**
         * The status comes from the parsed error body; the message falls back to
         * String.valueOf(error) when there is no body or it has no message, so it is never null. A
         * body with an error code but no message gives a set status and the throwable's text.
         */
        public static ApiClientError fromThrowable(Throwable error) {
            ErrorBody body = DrarinoClient.getErrorBody(error);
            String status = (body != null) ? body.error : null;
            String message = (body != null && body.message != null) ? body.message : String.valueOf(error);
            return new ApiClientError(DrarinoClient.getStatusCode(error), status, message);
        }

        @Override
        public String toString() {
            // A null status prints as the text "null".
            return "ApiClientError " + code + " " + status + ": " + message;
        }
    }

    /**
     * Counted from each send; the timer drops only entries still carrying that request's id, so a
     * newer write to the same attribute outlives the older one's timeout.
     */
    static final long PENDING_TIMEOUT_MILLIS = 20 * 1000;
    /**
     * Period of the viewing refresh; the first tick comes 30 s after startViewing, which refreshes
     * once on its own right away.
     */
    private static final long VIEWING_REFRESH_SECONDS = 30;

    /**
     * Shared by every model and used only by toJSONString; INDENT_OUTPUT makes its output span
     * several lines.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    /**
     * Atomic so concurrent sends get distinct ids; volatile prefix so a prefix set by init is seen
     * by other threads. With prefix P the ids run P-1, P-2 and so on.
     */
    private static final AtomicLong requestCounter = new AtomicLong();
    private static volatile String requestPrefix = newRequestPrefix();

    /**
     * One entry per attribute id, so a later write to the same attribute replaces the earlier
     * entry together with its request id.
     */
    private static class PendingWrite {
        final String value;
        final String requestId;

        PendingWrite(String value, String requestId) {
            this.value = value;
            this.requestId = requestId;
        }
    }

    private final DeviceCollection owner;
    private final String id;

    private String accountId;
    private String name;
    private String profileId;
    private DeviceProfile profile;
    private boolean available;
    private boolean direct;
    private boolean developerDevice;
    private int rssi;
    private boolean otaInProgress;
    private int otaProgress;
    /**
     * Never null: setLocation turns null into Invalid and applyState assigns only a non-null
     * location.
     */
    private LocationState locationState = new LocationState(LocationState.State.Invalid);
    private DeviceVersions versions;
    private long updatedAt;
    /**
     * Set true by the first attribute data and never reset; it tells UNKNOWN apart from a device
     * whose map is merely empty.
     */
    private boolean hasValues;
    /**
     * Wire strings keyed by attribute id; applyState replaces the whole map when it carries
     * attributes, applyAttributes merges into it.
     */
    private final Map<Integer, String> currentValues = new HashMap<>();
    private final Map<Integer, PendingWrite> pendingWrites = new HashMap<>();
    private DrarinoError lastError;
    private String selectedGroupKey;
    /**
     * Nesting count of startViewing calls; viewingRefresh is the interval subscription while it is
     * above zero.
     */
    private int viewers;
    private Subscription viewingRefresh;

    /**
     * toSerialized so onNext calls coming at once from timer, request and stream threads are
     * delivered one at a time; PublishSubject gives subscribers only what is emitted after they
     * subscribe.
     */
    private final Subject<ControlModel, ControlModel> updateSubject = PublishSubject.<ControlModel>create().toSerialized();
    private final Subject<DrarinoError, DrarinoError> errorSubject = PublishSubject.<DrarinoError>create().toSerialized();
    private final Subject<DeviceModel, DeviceModel> profileSubject = PublishSubject.<DeviceModel>create().toSerialized();

    DeviceModel(DeviceCollection owner, String id) {
        this.owner = owner;
        this.id = id;
        // The id stands in as the name until applyState or setName supplies one.
        this.name = id;
    }

    /**
     * Starts a new series of write request ids ("{random prefix}-{n}"), so ids an earlier run of
     * the app used never confirm writes of this one.
     */
    public static void init() {
        // The counter is reset after the prefix is replaced, so ids restart at 1 under the new
        // prefix.
        requestPrefix = newRequestPrefix();
        requestCounter.set(0);
    }

    private static String newRequestPrefix() {
        // The first 8 characters of a random UUID string.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static String newRequestId() {
        // incrementAndGet, so the first id after init ends in -1.
        return requestPrefix + "-" + requestCounter.incrementAndGet();
    }

    // ---- identity and state ----

    public String getId() {
        return id;
    }

    public synchronized String getName() {
        return name;
    }

    /**
     * Renames the device here; the caller sends the name to the cloud.
     */
    public void setName(String name) {
        synchronized (this) {
            this.name = name;
        }
        notifyUpdate();
    }

    /**
     * The account the device belongs to, else the account of the collection.
     */
    public String getAccountId() {
        // accountId is set only by applyState when the state carries one; the lock is released
        // before asking the owner.
        synchronized (this) {
            if (accountId != null) {
                return accountId;
            }
        }
        return owner.getAccountId();
    }

    public synchronized String getProfileId() {
        return profileId;
    }

    public synchronized DeviceProfile getProfile() {
        return profile;
    }

    /**
     * The profile's presentation for this device, or null without a profile.
     */
    public DeviceProfile.Presentation getPresentation() {
        DeviceProfile p = getProfile();
        // The profile picks the presentation using this device's id.
        return (p != null) ? p.getPresentation(id) : null;
    }

    public DeviceProfile.Attribute getAttributeById(int attributeId) {
        DeviceProfile p = getProfile();
        return (p != null) ? p.getAttributeById(attributeId) : null;
    }

    /**
     * The attribute the presentation names as the one that operates the device (such as power).
     */
    public DeviceProfile.Attribute getPrimaryOperationAttribute() {
        DeviceProfile.Presentation presentation = getPresentation();
        // Null when there is no presentation or the profile has no attribute with that id.
        return (presentation != null) ? getAttributeById(presentation.getPrimaryAttributeId()) : null;
    }

    @Override
    public synchronized boolean isAvailable() {
        return available;
    }

    @Override
    public void setAvailable(boolean available) {
        synchronized (this) {
            // An unchanged value returns early, so no update is emitted.
            if (this.available == available) {
                return;
            }
            this.available = available;
        }
        notifyUpdate();
    }

    public synchronized boolean isDirect() {
        return direct;
    }

    public synchronized boolean isDeveloperDevice() {
        return developerDevice;
    }

    public boolean isWifiSetupCapable() {
        DeviceProfile p = getProfile();
        return p != null && p.isWifiSetupCapable();
    }

    public synchronized int getRSSI() {
        return rssi;
    }

    public synchronized boolean isOTAInProgress() {
        return otaInProgress;
    }

    public synchronized int getOTAProgress() {
        return otaProgress;
    }

    public synchronized DeviceVersions getVersions() {
        return versions;
    }

    public synchronized long getUpdatedAt() {
        return updatedAt;
    }

    public synchronized State getState() {
        // Pending writes win: a device with confirmed values and one unconfirmed write reports
        // WAITING_FOR_UPDATE.
        if (!pendingWrites.isEmpty()) {
            return State.WAITING_FOR_UPDATE;
        }
        return hasValues ? State.UP_TO_DATE : State.UNKNOWN;
    }

    /**
     * Whether the device is running: the current value of the primary attribute matches the value
     * option whose "state" is "running" (when the options name states), else is not zero.
     */
    public boolean isRunning() {
        DeviceProfile.Attribute primary = getPrimaryOperationAttribute();
        // A null primary attribute gives a null value here, so the method answers false.
        AttributeValue value = getAttributeCurrentValue(primary);
        if (value == null) {
            return false;
        }
        DeviceProfile.Presentation presentation = getPresentation();
        // primary is not null at this point, since a non-null value needs a non-null attribute.
        DeviceProfile.AttributeOptions options = (presentation != null) ? presentation.getAttributeOptionsById(primary.getId()) : null;
        DeviceProfile.DisplayRule[] valueOptions = (options != null) ? options.getValueOptions() : null;
        if (valueOptions != null) {
            // The first option that has a String "state" and whose match fits the value decides;
            // options without such a state are skipped.
            for (DeviceProfile.DisplayRule option : valueOptions) {
                Object state = (option != null && option.apply != null) ? option.apply.get("state") : null;
                if (state instanceof String && DisplayRulesProcessor.matches(option.match, value)) {
                    return "running".equalsIgnoreCase((String) state);
                }
            }
        }
        // Fallback when no state option matched: "0" gives false, "1" gives true, and a value with
        // no numeric form gives false.
        BigDecimal number = value.numericValue();
        return number != null && number.signum() != 0;
    }

    /**
     * Never null: Invalid while no location is known.
     */
    public synchronized LocationState getLocationState() {
        return locationState;
    }

    public void setLocation(LocationState locationState) {
        synchronized (this) {
            // Null is stored as Invalid rather than kept as null.
            this.locationState = (locationState != null) ? locationState : new LocationState(LocationState.State.Invalid);
        }
        notifyUpdate();
    }

    /**
     * The presentation group (or other page) the user last chose for this device.
     */
    public synchronized String getSelectedGroupKey() {
        return selectedGroupKey;
    }

    public synchronized void putSelectedGroupKey(String key) {
        // Stored for the UI only; no update is emitted.
        selectedGroupKey = key;
    }

    // ---- errors ----

    public synchronized DrarinoError getLastError() {
        return lastError;
    }

    public synchronized void clearLastError() {
        lastError = null;
    }

    /**
     * Emits each error as it is reported.
     */
    public Observable<DrarinoError> getErrorObservable() {
        return errorSubject.asObservable();
    }

    void reportError(DrarinoError error) {
        synchronized (this) {
            // lastError is set under the lock, then the error and an update are emitted after it
            // is released.
            lastError = error;
        }
        errorSubject.onNext(error);
        notifyUpdate();
    }

    // ---- observables ----

    @Override
    public Observable<ControlModel> getUpdateObservable() {
        return updateSubject.asObservable();
    }

    /**
     * Emits this model when its profile changes.
     */
    public Observable<DeviceModel> getProfileObservable() {
        return profileSubject.asObservable();
    }

    private void notifyUpdate() {
        // Subscribers receive this model itself and read its current state through the getters.
        updateSubject.onNext(this);
    }

    @Override
    public boolean enableDisplayRules() {
        DeviceProfile.Presentation presentation = getPresentation();
        // Display rules default to on without a presentation, while read-only controls below
        // default to off.
        return presentation == null || presentation.isDisplayRulesEnabled();
    }

    @Override
    public boolean enableReadOnlyControls() {
        DeviceProfile.Presentation presentation = getPresentation();
        return presentation != null && presentation.isReadOnlyControls();
    }

    // ---- attribute values ----

    /**
     * The value the device confirmed, or null when none is known (or attribute is null).
     */
    public AttributeValue getAttributeCurrentValue(DeviceProfile.Attribute attribute) {
        if (attribute == null) {
            return null;
        }
        String wire;
        synchronized (this) {
            // Read under the lock, parsed outside it; a value that fails to parse comes back as
            // null like a missing one.
            wire = currentValues.get(attribute.getId());
        }
        return parseValue(attribute, wire);
    }

    @Override
    public AttributeValue readCurrentValue(DeviceProfile.Attribute attribute) {
        return getAttributeCurrentValue(attribute);
    }

    @Override
    public AttributeValue readPendingValue(DeviceProfile.Attribute attribute) {
        if (attribute == null) {
            return null;
        }
        PendingWrite pending;
        synchronized (this) {
            pending = pendingWrites.get(attribute.getId());
        }
        // A pending value wins over the current one; with none pending this falls back to the
        // confirmed value.
        return (pending != null) ? parseValue(attribute, pending.value) : getAttributeCurrentValue(attribute);
    }

    private static AttributeValue parseValue(DeviceProfile.Attribute attribute, String wire) {
        if (wire == null) {
            return null;
        }
        try {
            // Only NumberFormatException is caught: it is logged and treated as no value.
            return new AttributeValue(wire, attribute.getDataType());
        } catch (NumberFormatException e) {
            Analytics.logError("Attribute " + attribute.getId() + " has a value unreadable as " + attribute.getDataType() + ": " + wire);
            return null;
        }
    }

    @Override
    public void writeModelValue(DeviceProfile.Attribute attribute, AttributeValue value) {
        if (attribute == null || value == null) {
            // Only logged: nothing is sent and no pending entry is made.
            Analytics.logError("Device " + id + ": write without attribute or value ignored");
            return;
        }
        ArrayList<DeviceRequest> requests = new ArrayList<>(1);
        // The value travels in its toString form, which is also what pendingWrites keeps and
        // sameValue compares.
        requests.add(new DeviceRequest(attribute.getId(), value.toString()));
        // The returned observable is not used; send subscribes to the request itself, so it still
        // goes out.
        send(getAccountId(), requests);
    }

    @Override
    public void writeModelValue(DeviceProfile.Attribute attribute, BigDecimal value) {
        if (attribute == null || value == null) {
            Analytics.logError("Device " + id + ": write without attribute or value ignored");
            return;
        }
        // Builds a value of the attribute's own data type, then sets the number into it.
        AttributeValue attributeValue = new AttributeValue(attribute.getDataType());
        attributeValue.setValue(value);
        writeModelValue(attribute, attributeValue);
    }

    /**
     * Writes one attribute, as writeModelValue does.
     */
    public void writeAttribute(DeviceProfile.Attribute attribute, AttributeValue value) {
        writeModelValue(attribute, value);
    }

    /**
     * Writes the values in one request to the device in the given account (null: the device's
     * account).
     */
    @Override
    public Observable<RequestResponse> writeModelValues(String accountId, ArrayList<DeviceRequest> deviceRequests) {
        if (deviceRequests == null || deviceRequests.isEmpty()) {
            // An empty list sends nothing, uses no request id and completes at once.
            return Observable.empty();
        }
        // An empty account id is treated like null and falls back to the device's account.
        return send((accountId != null && !accountId.isEmpty()) ? accountId : getAccountId(), deviceRequests);
    }

    private Observable<RequestResponse> send(String account, List<DeviceRequest> requests) {
        // Every request in this call shares this id, so one confirmation carrying it clears all of
        // them.
        final String requestId = newRequestId();
        synchronized (this) {
            for (DeviceRequest request : requests) {
                // Recorded before the request goes out, so readPendingValue and getState show it
                // at once; an earlier pending value for the same attribute is replaced.
                pendingWrites.put(request.attributeId, new PendingWrite(request.value, requestId));
            }
        }
        notifyUpdate();

        Observable<RequestResponse> call;
        if (account == null) {
            // Pending entries were already recorded; this error reaches onWriteFailed below like
            // any request failure, which drops them.
            call = Observable.error(new IllegalStateException("Device " + id + " has no account to write to"));
        } else {
            call = owner.getApi().postAttributes(account, id, new AttributeWriteBody(requestId, requests));
        }
        // cache lets the internal subscription and the caller's share one request instead of
        // posting twice.
        call = call.cache();
        // The write happens whether or not the caller subscribes.
        call.subscribe(new Action1<RequestResponse>() {
            @Override
            public void call(RequestResponse response) {
                Analytics.debug("Device " + id + ": write " + requestId + " accepted");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                onWriteFailed(requestId, error);
            }
        });
        // Runs whatever the request's outcome; after a confirmation or failure dropPending finds
        // nothing and nothing is logged or emitted.
        Observable.timer(PENDING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long tick) {
                if (dropPending(requestId)) {
                    Analytics.logError("Device " + id + ": write " + requestId + " was not confirmed in time");
                    notifyUpdate();
                }
            }
        });
        return call;
    }

    /**
     * Removes every entry with the id, which can span several attributes; an attribute written
     * again since then has a newer id and stays. True when anything was removed.
     */
    private synchronized boolean dropPending(String requestId) {
        boolean dropped = false;
        Iterator<Map.Entry<Integer, PendingWrite>> it = pendingWrites.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().requestId.equals(requestId)) {
                it.remove();
                dropped = true;
            }
        }
        return dropped;
    }

    private void onWriteFailed(String requestId, Throwable error) {
        Analytics.logError("Device " + id + ": write " + requestId + " failed: " + error);
        // Dropped before reportError so the update it emits already shows the pending values gone.
        dropPending(requestId);
        reportError(ApiClientError.fromThrowable(error));
    }

    /**
     * Whether two wire values are the same value of the attribute (20 and 20.0 are).
     */
    private boolean sameValue(int attributeId, String a, String b) {
        if (a == null || b == null) {
            // Two nulls are the same value; one null against a string is not.
            return a == b;
        }
        if (a.equals(b)) {
            return true;
        }
        // Without the attribute in the profile only identical strings match, so "20" and "20.0"
        // then differ.
        DeviceProfile.Attribute attribute = getAttributeById(attributeId);
        if (attribute == null) {
            return false;
        }
        AttributeValue left = parseValue(attribute, a);
        AttributeValue right = parseValue(attribute, b);
        // Compared after parsing; if either side cannot be parsed the values count as different.
        return left != null && right != null && left.compareTo(right) == 0;
    }

    /**
     * Pending values that the new current values equal are confirmed; must hold the lock.
     */
    private void confirmPendingLocked() {
        Iterator<Map.Entry<Integer, PendingWrite>> it = pendingWrites.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PendingWrite> entry = it.next();
            // An attribute with no current value compares against null, so its pending entry
            // stays.
            if (sameValue(entry.getKey(), entry.getValue().value, currentValues.get(entry.getKey()))) {
                it.remove();
            }
        }
    }

    private static Map<Integer, String> parseAttributeMap(Map<String, String> values) {
        Map<Integer, String> parsed = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                try {
                    // Keys are trimmed, so " 12" becomes 12; non-numeric keys are logged and
                    // skipped while the rest are kept.
                    parsed.put(Integer.parseInt(entry.getKey().trim()), entry.getValue());
                } catch (NumberFormatException e) {
                    Analytics.logError("Attribute id is not a number: " + entry.getKey());
                }
            }
        }
        return parsed;
    }

    // ---- updates from the cloud (DeviceCollection) ----

    /**
     * Takes the device's state as the cloud holds it; its attribute values replace the current
     * ones.
     */
    void applyState(DeviceState state) {
        synchronized (this) {
            // Null fields of the state leave the old values, while the flags, counts and updatedAt
            // are always overwritten.
            if (state.accountId != null) {
                accountId = state.accountId;
            }
            if (state.name != null) {
                name = state.name;
            }
            if (state.profileId != null) {
                profileId = state.profileId;
            }
            available = state.available;
            direct = state.direct;
            developerDevice = state.developerDevice;
            rssi = state.rssi;
            otaInProgress = state.otaInProgress;
            otaProgress = state.otaProgress;
            if (state.location != null) {
                locationState = new LocationState(state.location);
            }
            if (state.versions != null) {
                versions = state.versions;
            }
            updatedAt = state.updatedAt;
            if (state.attributes != null) {
                // Replaced, not merged: ids absent from the state's map disappear. Null attributes
                // leave the old values and hasValues untouched.
                currentValues.clear();
                currentValues.putAll(parseAttributeMap(state.attributes));
                hasValues = true;
            }
            // A pending value the state now holds counts as confirmed even without a request id.
            confirmPendingLocked();
        }
        notifyUpdate();
    }

    /**
     * Takes attribute values the device reported; requestId, when set, names the write they
     * confirm.
     */
    void applyAttributes(Map<String, String> values, String requestId) {
        synchronized (this) {
            // Merged: attributes the message leaves out keep their values.
            currentValues.putAll(parseAttributeMap(values));
            hasValues = true;
            if (requestId != null) {
                // Every entry of that request ends even if the reported value differs from the
                // written one; those values then show as current.
                Iterator<Map.Entry<Integer, PendingWrite>> it = pendingWrites.entrySet().iterator();
                while (it.hasNext()) {
                    if (requestId.equals(it.next().getValue().requestId)) {
                        it.remove();
                    }
                }
            }
            confirmPendingLocked();
        }
        notifyUpdate();
    }

    /**
     * Sets the profile; true (and emitted on the profile observable) when it is another one than
     * before.
     */
    boolean setProfile(DeviceProfile newProfile) {
        synchronized (this) {
            // Compared by identity, so an equal but new profile object counts as a change and is
            // emitted.
            if (newProfile == profile) {
                return false;
            }
            profile = newProfile;
            // profileId is kept when the new profile is null or has no id.
            if (newProfile != null && newProfile.getId() != null) {
                profileId = newProfile.getId();
            }
        }
        profileSubject.onNext(this);
        notifyUpdate();
        return true;
    }

    /**
     * Ends what the model runs on its own, once it has left the collection.
     */
    void dispose() {
        Subscription refresh;
        synchronized (this) {
            // Zeroing viewers makes later stopViewing calls return early; the subscription is
            // ended outside the lock.
            viewers = 0;
            refresh = viewingRefresh;
            viewingRefresh = null;
        }
        if (refresh != null) {
            refresh.unsubscribe();
        }
    }

    // ---- viewing ----

    /**
     * A screen shows this device in detail: its state is loaded again now, and every 30 s while
     * the event stream is down. Calls nest with stopViewing().
     */
    public void startViewing() {
        boolean first;
        synchronized (this) {
            // Only the 0 to 1 step starts refreshing; nested calls just count.
            first = (viewers++ == 0);
        }
        if (!first) {
            return;
        }
        // Refreshes at once whatever the stream state; the interval then refreshes only while the
        // owner reports the stream down.
        owner.refreshDevice(this);
        Subscription refresh = Observable.interval(VIEWING_REFRESH_SECONDS, VIEWING_REFRESH_SECONDS, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        if (!owner.isStreamConnected()) {
                            owner.refreshDevice(DeviceModel.this);
                        }
                    }
                });
        Subscription replaced;
        synchronized (this) {
            // stopViewing or dispose may have brought viewers to 0 between the two locked blocks;
            // the new subscription is then ended instead of stored, else it replaces any older
            // one, which is ended.
            if (viewers == 0) {
                replaced = refresh;
            } else {
                replaced = viewingRefresh;
                viewingRefresh = refresh;
            }
        }
        if (replaced != null) {
            replaced.unsubscribe();
        }
    }

    public void stopViewing() {
        Subscription refresh = null;
        synchronized (this) {
            // An unmatched stopViewing is ignored, so the count never goes below zero.
            if (viewers == 0) {
                return;
            }
            viewers--;
            if (viewers == 0) {
                refresh = viewingRefresh;
                viewingRefresh = null;
            }
        }
        if (refresh != null) {
            refresh.unsubscribe();
        }
    }

    // ---- debugging ----

    /**
     * The model as indented JSON, for the debug view.
     */
    public String toJSONString() {
        ObjectNode root = MAPPER.createObjectNode();
        synchronized (this) {
            root.put("id", id);
            root.put("name", name);
            root.put("accountId", accountId);
            root.put("profileId", profileId);
            // getState takes the same lock again, which Java's reentrant monitors allow.
            root.put("state", getState().toString());
            root.put("available", available);
            root.put("direct", direct);
            root.put("rssi", rssi);
            root.put("otaInProgress", otaInProgress);
            root.put("otaProgress", otaProgress);
            root.put("location", locationState.getState().toString());
            root.put("updatedAt", updatedAt);
            ObjectNode attributes = root.putObject("attributes");
            // Sorted ids from both maps, so attributes with only a pending value appear too, with
            // a null current value.
            TreeSet<Integer> ids = new TreeSet<>(currentValues.keySet());
            ids.addAll(pendingWrites.keySet());
            for (Integer attributeId : ids) {
                ObjectNode entry = attributes.putObject(attributeId.toString());
                DeviceProfile.Attribute attribute = (profile != null) ? profile.getAttributeById(attributeId) : null;
                if (attribute != null) {
                    entry.put("name", attribute.getName());
                }
                entry.put("value", currentValues.get(attributeId));
                PendingWrite pending = pendingWrites.get(attributeId);
                if (pending != null) {
                    entry.put("pending", pending.value);
                    entry.put("requestId", pending.requestId);
                }
            }
            // The error is described by its type; only ApiClientError uses its own toString.
            if (lastError instanceof ApiClientError) {
                root.put("lastError", lastError.toString());
            } else if (lastError instanceof DeviceError) {
                root.put("lastError", "DeviceError " + ((DeviceError) lastError).status);
            } else if (lastError != null) {
                root.put("lastError", lastError.getClass().getSimpleName());
            }
        }
        try {
            return MAPPER.writeValueAsString(root);
        } catch (JsonProcessingException e) {
            // Minimal JSON with the id, returned if serialization fails.
            return "{\"id\": \"" + id + "\", \"error\": \"" + e.getMessage() + "\"}";
        }
    }

    @Override
    public String toString() {
        // getName takes the lock to read the name.
        return "DeviceModel " + id + " (" + getName() + ")";
    }
}
