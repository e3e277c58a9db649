/*
 * Picks a device location on a map view and saves it to the account. The position comes from a
 * stored LocationState in applyState, from the phone's network or GPS provider after startUpdates,
 * or from the user through setLocation or lookupAddress. The user paths mark the position
 * user-defined and stop provider updates. Addresses are resolved by FetchAddressIntentService and
 * return through AddressResultReceiver. saveDeviceLocation then sends the view's location with a
 * source type showing whether the user chose it.
 */
package io.drarino.tokui.presenters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.maps.model.LatLng;

import okhttp3.ResponseBody;

import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.Location;
import io.drarino.sdk.client.drarino.models.LocationState;
import io.drarino.tokui.services.FetchAddressIntentService;
import io.drarino.tokui.views.LocationMapView;

import java.io.IOException;
import java.util.List;

public class LocationPresenter implements LocationListener {
    private LocationMapView mapView;
    private String address;
    private Context context;
    private LatLng location;
    private LocationManager locationManager;
    private boolean fromSetup = false;
    private AddressResultReceiver resultReceiver;

    public LocationPresenter(LocationMapView view, Context c) {
        mapView = view;
        context = c;
        // The Handler is bound to the constructing thread's looper, so address results are
        // delivered on that thread.
        resultReceiver = new AddressResultReceiver(new Handler());
    }

    /**
     * Every call reuses the one receiver and overwrites its notify flag, so when lookups overlap,
     * the latest flag applies to both results.
     */
    private void fetchAddress(LatLng location, boolean notifyOnResult) {
        if (location == null) {
            return;
        }

        this.location = location;

        resultReceiver.notifyOnResult = notifyOnResult;

        Intent i = new Intent(context, FetchAddressIntentService.class);
        i.putExtra("FetchAddressIS.RECEIVER", resultReceiver);
        i.putExtra("FetchAddressIS.LOCATION_DATA_EXTRA", location);

        context.startService(i);
    }

    private void setUserDefined(boolean userDefined) {
        mapView.isUserDefinedLocation = userDefined;
    }

    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {

        public boolean notifyOnResult = true;

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only result code 0 updates the stored address and the view. notifyLocation follows
            // only when the request asked for it: setLocation and provider fixes do, while a
            // stored location from applyState does not.
            if (resultCode == 0) {
                address = resultData.getString("FetchAddressIS.RESULT_DATA_KEY");
                mapView.setAddress(address);
                if (notifyOnResult) {
                    mapView.notifyLocation(location, address);
                }
            }
        }
    }

    /**
     * Returns a single null body when the switch is off or the view has no location, so callers
     * can chain on the result either way. The request runs on a new thread and its result arrives
     * on the main thread.
     */
    public Observable<ResponseBody> saveDeviceLocation(final String accountId, final String deviceId) {
        if (!mapView.enableSwitch.isOn()) {
            return Observable.just((ResponseBody) null);
        }

        Location loc = mapView.getLocation();
        if (loc == null) {
            return Observable.just((ResponseBody) null);
        }

        loc.locationSourceType =
            (mapView.isUserDefinedLocation) ? "USER_DEFINED_LOCATION" : "INITIAL_DEVICE_ASSOCIATE";

        return DrarinoClient.get().putDeviceLocation(accountId, deviceId, loc)
            .subscribeOn(rx.schedulers.Schedulers.newThread())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public void stop() {
        stopUpdates();
    }

    /**
     * Blanks the old address in the view before fetching one for the new point, so the stale
     * address is not shown while the lookup runs.
     */
    public void setLocation(LatLng location) {
        if (location == null) {
            return;
        }
        this.location = location;
        this.address = null;
        mapView.setAddress("");
        stopUpdates();
        setUserDefined(true);
        fetchAddress(location, true);
    }

    /**
     * None disables the control and Invalid enables it with no position. Valid places the stored
     * point and shows its address, or fetches one without notifying when that address is empty.
     */
    public void applyState(LocationState state) {
        switch (state.getState()) {
            case None:
                mapView.enableLocation(false);
                break;
            case Invalid:
                mapView.enableLocation(true);
                break;
            case Valid:
                location = toLatLng(state);
                address = state.getAddress();
                mapView.setLocation(location);
                if (address == null || address.isEmpty()) {
                    fetchAddress(location, false);
                } else {
                    mapView.setAddress(address);
                }
                mapView.enableLocation(true);
                break;
            default:
                break;
        }
    }

    /**
     * From setup, provider updates start, so the phone's position can replace the stored one.
     */
    public void applyStateAndShow(LocationState locationState, boolean fromSetup) {
        this.fromSetup = fromSetup;
        applyState(locationState);
        if (fromSetup) {
            startUpdates();
            mapView.enableLocation(true);
            mapView.showHeader();
        }
    }

    /**
     * An empty address only clears the user-defined mark. Otherwise up to 5 geocoder matches are
     * requested and the first one is used. No match, or an IOException, is logged and leaves the
     * map as it was. The Geocoder call blocks the calling thread.
     */
    public void lookupAddress(String address) {
        if (address == null || address.isEmpty()) {
            setUserDefined(false);
            return;
        }

        this.address = address;
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addresses = geocoder.getFromLocationName(address, 5);
            if (addresses != null && !addresses.isEmpty()) {
                Address loc = addresses.get(0);

                setUserDefined(true);
                stopUpdates();

                location = new LatLng(loc.getLatitude(), loc.getLongitude());
                mapView.setLocation(location);
                mapView.notifyLocation(location, this.address);
            } else {
                Analytics.logError("Unable lookup location for address.");
            }
        } catch (IOException e) {
            Analytics.logError("Unable lookup location for address. " + e);
        }
    }

    public void enableLocation(boolean enabled) {
        mapView.enableLocation(enabled);
        if (enabled) {
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    /**
     * Returns null for any state other than Valid.
     */
    public LatLng toLatLng(LocationState locationState) {
        if (locationState.getState().equals(LocationState.State.Valid)) {
            return new LatLng(
                    Double.valueOf(locationState.getLocation().latitude),
                    Double.valueOf(locationState.getLocation().longitude)
            );
        }
        return null;
    }

    public void stopUpdates() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Analytics.logDebug("Unable to use location services");
            }
        }
    }

    /**
     * Network updates are requested first when that provider is on. GPS is requested only if it is
     * on and the network gave no last known fix. Updates come at most every 10000 ms or 10 m of
     * movement. A last known fix is applied at once, and a missing permission is logged instead of
     * thrown.
     */
    public void startUpdates() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // get GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(
                    LocationManager.GPS_PROVIDER);

            // get network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER);

            android.location.Location androidLocation = null;
            if (!(isGPSEnabled || isNetworkEnabled)) {
                // no network provider is enabled
            } else {
                if (isNetworkEnabled) {

                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            10000,
                            10,
                            this);
                    Analytics.logDebug("Using Network Location");
                    if (locationManager != null) {
                        androidLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                if (isGPSEnabled) {
                    if (androidLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                10000,
                                10,
                                this);
                        Analytics.logDebug("Using GPS Location");

                        if (locationManager != null) {
                            androidLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
                if (androidLocation != null) {
                    onLocationChanged(androidLocation);
                }
            }
        } catch (SecurityException e) {
            Analytics.logDebug("Unable to use location services");
        }
    }


    /**
     * Each fix moves the map and requests an address that will be passed to notifyLocation.
     */
    @Override
    public void onLocationChanged(android.location.Location androidLocation) {
        location = new LatLng(androidLocation.getLatitude(), androidLocation.getLongitude());
        mapView.setLocation(location);
        fetchAddress(location, true);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
