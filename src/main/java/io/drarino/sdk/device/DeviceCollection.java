package io.drarino.sdk.device;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.api.DrarinoClientAPI;
import io.drarino.sdk.client.drarino.models.ConclaveMessage;
import io.drarino.sdk.client.drarino.models.DeviceError;
import io.drarino.sdk.client.drarino.models.DeviceMute;
import io.drarino.sdk.client.drarino.models.DeviceState;
import io.drarino.sdk.utils.Analytics;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The account's devices, kept current from the device event stream. A snapshot message gives the
 * whole list (or, without devices, makes the collection load it from the API); device, attributes,
 * deleted, error and mute messages change single devices; an invalidate message of kind "devices"
 * loads the list again. Each device's profile is loaded through the DeviceProfileCollection.
 *
 * <p>Views follow the collection through observeSnapshots() (the whole list, once its profiles
 * are loaded), observeCreates(), observeDeletes() and observeProfileChanges().
 */
public class DeviceCollection {

    public static final String INVALIDATE_DEVICES = "devices";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final DeviceEventStream eventStream;
    private final DeviceProfileCollection profiles;

    private final Object lock = new Object();
    private final LinkedHashMap<String, DeviceModel> models = new LinkedHashMap<>();
    private boolean loaded;
    private long generation;
    private String accountId;
    private Subscription messageSubscription;

    private final Subject<Vector<DeviceModel>, Vector<DeviceModel>> snapshotSubject = PublishSubject.<Vector<DeviceModel>>create().toSerialized();
    private final Subject<DeviceModel, DeviceModel> createSubject = PublishSubject.<DeviceModel>create().toSerialized();
    private final Subject<DeviceModel, DeviceModel> deleteSubject = PublishSubject.<DeviceModel>create().toSerialized();
    private final Subject<DeviceModel, DeviceModel> profileChangeSubject = PublishSubject.<DeviceModel>create().toSerialized();

    public DeviceCollection(DeviceEventStream eventStream, DeviceProfileCollection profiles) {
        this.eventStream = eventStream;
        this.profiles = profiles;
    }

    public DeviceEventStream getEventStream() {
        return eventStream;
    }

    public DeviceProfileCollection getProfiles() {
        return profiles;
    }

    DrarinoClientAPI getApi() {
        return profiles.getApi();
    }

    boolean isStreamConnected() {
        return eventStream.isConnected();
    }

    /**
     * The account of the devices: the one of the last snapshot, else the event stream's.
     */
    public String getAccountId() {
        synchronized (lock) {
            if (accountId != null) {
                return accountId;
            }
        }
        return eventStream.getAccountId();
    }

    /**
     * Follows the event stream from now on. Calling it again does nothing.
     */
    public void start() {
        synchronized (lock) {
            if (messageSubscription != null) {
                return;
            }
            messageSubscription = eventStream.observeMessages().subscribe(new Action1<ConclaveMessage>() {
                @Override
                public void call(ConclaveMessage message) {
                    // A message that can't be applied must not end the subscription.
                    try {
                        onMessage(message);
                    } catch (RuntimeException e) {
                        Analytics.logException(e);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    Analytics.logError("Device event stream ended: " + error);
                }
            });
        }
    }

    /**
     * Empties the collection (each device is emitted as deleted) and forgets the stream's
     * sequence, so the next connection brings a new snapshot; loads still running are ignored.
     */
    public void reset() {
        List<DeviceModel> removed;
        synchronized (lock) {
            generation++;
            loaded = false;
            accountId = null;
            removed = new ArrayList<>(models.values());
            models.clear();
        }
        eventStream.resetSequence();
        for (DeviceModel model : removed) {
            model.dispose();
            deleteSubject.onNext(model);
        }
    }

    public DeviceModel getModel(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        synchronized (lock) {
            return models.get(deviceId);
        }
    }

    private Vector<DeviceModel> snapshot() {
        synchronized (lock) {
            return new Vector<>(models.values());
        }
    }

    /**
     * The devices there are now, then completes.
     */
    public Observable<DeviceModel> getDevices() {
        return Observable.defer(new Func0<Observable<DeviceModel>>() {
            @Override
            public Observable<DeviceModel> call() {
                return Observable.from(snapshot());
            }
        });
    }

    /**
     * The whole list each time it is loaded; a subscriber gets the list loaded last at once.
     */
    public Observable<Vector<DeviceModel>> observeSnapshots() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Vector<DeviceModel>>() {
            @Override
            public void call(Subscriber<? super Vector<DeviceModel>> subscriber) {
                // Under the lock no snapshot is published, so none is missed or comes twice.
                synchronized (lock) {
                    if (loaded && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(new Vector<>(models.values()));
                    }
                    snapshotSubject.unsafeSubscribe(subscriber);
                }
            }
        });
    }

    /**
     * Devices added to the collection, once their profile is loaded.
     */
    public Observable<DeviceModel> observeCreates() {
        return createSubject.asObservable();
    }

    public Observable<DeviceModel> observeDeletes() {
        return deleteSubject.asObservable();
    }

    /**
     * Devices whose profile changed.
     */
    public Observable<DeviceModel> observeProfileChanges() {
        return profileChangeSubject.asObservable();
    }

    /**
     * Whether there is a device the user can see (one with a presentation).
     */
    public boolean hasAnyUserDevices() {
        for (DeviceModel model : snapshot()) {
            if (model.getPresentation() != null) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUnAvailableDevices() {
        for (DeviceModel model : snapshot()) {
            if (!model.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the device (or updates the one there) from its state as JSON (a DeviceState, such as
     * the one of a device association) and its profile (null: load it).
     */
    public DeviceModel addOrUpdate(String deviceId, JsonNode deviceState, DeviceProfile profile) {
        DeviceState state = null;
        if (deviceState != null && !deviceState.isNull()) {
            try {
                state = MAPPER.treeToValue(deviceState, DeviceState.class);
            } catch (Exception e) {
                Analytics.logError("Unreadable state of device " + deviceId + ": " + e);
            }
        }
        if (state == null) {
            state = new DeviceState();
            state.attributes = null;
        }
        state.deviceId = deviceId;
        if (profile != null) {
            profiles.put(profile);
            if (state.profileId == null) {
                state.profileId = profile.getId();
            }
        }

        DeviceModel model;
        boolean isNew;
        synchronized (lock) {
            model = models.get(deviceId);
            isNew = (model == null);
            if (isNew) {
                model = new DeviceModel(this, deviceId);
                models.put(deviceId, model);
            }
        }
        model.applyState(state);
        if (profile != null) {
            boolean changed = model.setProfile(profile);
            if (isNew) {
                createSubject.onNext(model);
            } else if (changed) {
                profileChangeSubject.onNext(model);
            }
        } else {
            loadProfileThenAnnounce(model, isNew);
        }
        return model;
    }

    /**
     * Deletes the device from the account; once the cloud agrees (or no longer has it) it leaves
     * the collection and is emitted as deleted.
     */
    public Observable<ResponseBody> deleteDevice(final DeviceModel model) {
        return getApi().deleteDevice(model.getAccountId(), model.getId())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends ResponseBody>>() {
                    @Override
                    public Observable<? extends ResponseBody> call(Throwable error) {
                        if (DrarinoClient.getStatusCode(error) == 404) {
                            return Observable.just(ResponseBody.create(null, new byte[0]));
                        }
                        return Observable.error(error);
                    }
                })
                .doOnNext(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        remove(model.getId());
                    }
                });
    }

    /**
     * Loads the device's state from the API again.
     */
    void refreshDevice(final DeviceModel model) {
        String account = model.getAccountId();
        if (account == null) {
            return;
        }
        getApi().getDevice(account, model.getId()).subscribe(new Action1<DeviceState>() {
            @Override
            public void call(DeviceState state) {
                applyDevice(state);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                if (DrarinoClient.getStatusCode(error) == 404) {
                    remove(model.getId());
                } else {
                    Analytics.logError("Device " + model.getId() + " could not be loaded: " + error);
                }
            }
        });
    }

    // ---- event stream ----

    private void onMessage(ConclaveMessage message) {
        if (message.isType(ConclaveMessage.SNAPSHOT)) {
            if (message.devices != null) {
                applySnapshot(message.accountId, message.devices);
            } else {
                loadDevices(message.accountId);
            }
        } else if (message.isType(ConclaveMessage.DEVICE)) {
            if (message.device != null) {
                applyDevice(message.device);
            }
        } else if (message.isType(ConclaveMessage.ATTRIBUTES)) {
            DeviceModel model = getModel(message.deviceId);
            if (model != null) {
                model.applyAttributes(message.attributes, message.requestId);
            } else {
                Analytics.logError("Attributes of unknown device " + message.deviceId);
            }
        } else if (message.isType(ConclaveMessage.DELETED)) {
            remove(message.deviceId);
        } else if (message.isType(ConclaveMessage.ERROR)) {
            DeviceModel model = getModel(message.deviceId);
            if (model != null) {
                DeviceError error = new DeviceError();
                error.status = message.status;
                model.reportError(error);
            }
        } else if (message.isType(ConclaveMessage.MUTE)) {
            DeviceModel model = getModel(message.deviceId);
            if (model != null) {
                model.reportError(new DeviceMute());
            }
        } else if (message.isType(ConclaveMessage.INVALIDATE)) {
            if (INVALIDATE_DEVICES.equalsIgnoreCase(message.kind)) {
                loadDevices(message.accountId);
            }
        }
    }

    /**
     * Loads the account's device list from the API and takes it as a snapshot.
     */
    private void loadDevices(String snapshotAccountId) {
        final String account = (snapshotAccountId != null) ? snapshotAccountId : getAccountId();
        if (account == null) {
            Analytics.logError("No account to load devices for");
            return;
        }
        getApi().getDevices(account).subscribe(new Action1<DeviceState[]>() {
            @Override
            public void call(DeviceState[] states) {
                applySnapshot(account, states);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                Analytics.logError("Devices of account " + account + " could not be loaded: " + error);
            }
        });
    }

    /**
     * Makes the collection hold exactly these devices: new ones are added, the others updated,
     * missing ones deleted. Once every profile is loaded, the new devices are emitted as created
     * and the list as a snapshot.
     */
    private void applySnapshot(String snapshotAccountId, DeviceState[] states) {
        final long snapshotGeneration;
        final List<DeviceModel> added = new ArrayList<>();
        final List<DeviceModel> removed = new ArrayList<>();
        final List<DeviceModel> current = new ArrayList<>();
        synchronized (lock) {
            snapshotGeneration = ++generation;
            if (snapshotAccountId != null) {
                accountId = snapshotAccountId;
            }
            Set<String> ids = new HashSet<>();
            for (DeviceState state : states) {
                if (state == null || state.deviceId == null) {
                    continue;
                }
                ids.add(state.deviceId);
                DeviceModel model = models.get(state.deviceId);
                if (model == null) {
                    model = new DeviceModel(this, state.deviceId);
                    models.put(state.deviceId, model);
                    added.add(model);
                }
                model.applyState(state);
                current.add(model);
            }
            for (DeviceModel model : new ArrayList<>(models.values())) {
                if (!ids.contains(model.getId())) {
                    models.remove(model.getId());
                    removed.add(model);
                }
            }
        }
        for (DeviceModel model : removed) {
            model.dispose();
            deleteSubject.onNext(model);
        }

        Observable.from(current)
                .flatMap(new Func1<DeviceModel, Observable<DeviceModel>>() {
                    @Override
                    public Observable<DeviceModel> call(DeviceModel model) {
                        return ensureProfile(model, added.contains(model));
                    }
                })
                .toList()
                .subscribe(new Action1<List<DeviceModel>>() {
                    @Override
                    public void call(List<DeviceModel> done) {
                        for (DeviceModel model : added) {
                            if (isHeld(model)) {
                                createSubject.onNext(model);
                            }
                        }
                        synchronized (lock) {
                            if (snapshotGeneration == generation) {
                                loaded = true;
                                snapshotSubject.onNext(new Vector<>(models.values()));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Analytics.logError("Device snapshot failed: " + error);
                    }
                });
    }

    /**
     * Adds or updates one device.
     */
    private void applyDevice(DeviceState state) {
        if (state.deviceId == null) {
            return;
        }
        DeviceModel model;
        boolean isNew;
        synchronized (lock) {
            model = models.get(state.deviceId);
            isNew = (model == null);
            if (isNew) {
                model = new DeviceModel(this, state.deviceId);
                models.put(state.deviceId, model);
            }
        }
        model.applyState(state);
        loadProfileThenAnnounce(model, isNew);
    }

    private void loadProfileThenAnnounce(DeviceModel model, final boolean isNew) {
        ensureProfile(model, isNew).subscribe(new Action1<DeviceModel>() {
            @Override
            public void call(DeviceModel loaded) {
                if (isNew && isHeld(loaded)) {
                    createSubject.onNext(loaded);
                }
            }
        });
    }

    /**
     * Gives the model the profile its state names, loading it if need be; a changed profile of a
     * device that was there before is emitted as a profile change. Emits the model once done,
     * also when the profile can't be loaded (the model then keeps the profile it had).
     */
    private Observable<DeviceModel> ensureProfile(final DeviceModel model, final boolean isNew) {
        String profileId = model.getProfileId();
        DeviceProfile profile = model.getProfile();
        if (profileId == null || (profile != null && profileId.equals(profile.getId()))) {
            return Observable.just(model);
        }
        return profiles.getProfile(profileId)
                .map(new Func1<DeviceProfile, DeviceModel>() {
                    @Override
                    public DeviceModel call(DeviceProfile loaded) {
                        if (model.setProfile(loaded) && !isNew && isHeld(model)) {
                            profileChangeSubject.onNext(model);
                        }
                        return model;
                    }
                })
                .onErrorReturn(new Func1<Throwable, DeviceModel>() {
                    @Override
                    public DeviceModel call(Throwable error) {
                        Analytics.logError("Profile of device " + model.getId() + " could not be loaded: " + error);
                        return model;
                    }
                });
    }

    private boolean isHeld(DeviceModel model) {
        synchronized (lock) {
            return models.get(model.getId()) == model;
        }
    }

    private void remove(String deviceId) {
        DeviceModel model;
        synchronized (lock) {
            model = (deviceId != null) ? models.remove(deviceId) : null;
        }
        if (model != null) {
            model.dispose();
            deleteSubject.onNext(model);
        }
    }
}
