package io.drarino.sdk.device;

import java.util.HashMap;
import java.util.Map;

import io.drarino.sdk.client.drarino.api.DrarinoClientAPI;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The device profiles the app has loaded, by profile id. A profile is loaded from the API once,
 * in the app's locale and with images for the display's density, and then served from memory;
 * requests for a profile that is still loading share that load.
 */
public class DeviceProfileCollection {

    private final DrarinoClientAPI api;
    private final DrarinoClientAPI.ImageSize imageSize;
    private final String locale;

    private final Map<String, DeviceProfile> profiles = new HashMap<>();
    private final Map<String, Observable<DeviceProfile>> loading = new HashMap<>();

    public DeviceProfileCollection(DrarinoClientAPI api, DrarinoClientAPI.ImageSize imageSize, String locale) {
        this.api = api;
        this.imageSize = imageSize;
        this.locale = locale;
    }

    public DrarinoClientAPI getApi() {
        return api;
    }

    public DrarinoClientAPI.ImageSize getImageSize() {
        return imageSize;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The profile if it is loaded, else null.
     */
    public synchronized DeviceProfile getCachedProfile(String profileId) {
        return profiles.get(profileId);
    }

    /**
     * Keeps a profile the app got some other way (such as with a device association), replacing
     * the one held under its id.
     */
    public synchronized void put(DeviceProfile profile) {
        if (profile != null && profile.getId() != null) {
            profiles.put(profile.getId(), profile);
        }
    }

    /**
     * Forgets every profile, so each is loaded again when asked for.
     */
    public synchronized void clear() {
        profiles.clear();
    }

    /**
     * Emits the profile and completes: at once when it is loaded, else after loading it. Errors
     * when the API fails; the next call tries again.
     */
    public synchronized Observable<DeviceProfile> getProfile(final String profileId) {
        if (profileId == null || profileId.isEmpty()) {
            return Observable.error(new IllegalArgumentException("A device without a profile id"));
        }
        DeviceProfile profile = profiles.get(profileId);
        if (profile != null) {
            return Observable.just(profile);
        }
        Observable<DeviceProfile> load = loading.get(profileId);
        if (load == null) {
            String sizeSpecifier = (imageSize != null) ? imageSize.toImageSizeSpecifier() : null;
            load = api.getDeviceProfile(profileId, locale, sizeSpecifier)
                    .doOnNext(new Action1<DeviceProfile>() {
                        @Override
                        public void call(DeviceProfile loaded) {
                            loaded.setIdIfMissing(profileId);
                            synchronized (DeviceProfileCollection.this) {
                                profiles.put(profileId, loaded);
                            }
                        }
                    })
                    .doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            synchronized (DeviceProfileCollection.this) {
                                loading.remove(profileId);
                            }
                        }
                    })
                    .cache();
            loading.put(profileId, load);
        }
        return load;
    }
}
