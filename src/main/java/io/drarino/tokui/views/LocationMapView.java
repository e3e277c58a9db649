/*
 * Shows a map with a pin overlay and an address field, and turns map panning or a typed address
 * into a location for LocationPresenter, which runs the lookups and the saving. The map arrives
 * asynchronously through onMapReady. Until then setLocation only stores coordinates, and updateMap
 * moves the camera once both the map and the coordinates exist. A camera-idle listener reports the
 * map centre to the presenter, and a flag suppresses the idle event caused by a programmatic move.
 * Locations passed to notifyLocation go out to getObservable subscribers, and the enable switch
 * drives the presenter only while the view is attached.
 */
package io.drarino.tokui.views;

import okhttp3.ResponseBody;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.Subscription;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.Location;
import io.drarino.sdk.client.drarino.models.LocationState;
import io.drarino.tokui.presenters.LocationPresenter;

public class LocationMapView extends RelativeLayout implements OnMapReadyCallback {

    @Bind(R.id.address_container)
    public View mapAddressContainer;

    @Bind(R.id.map_container)
    public View mapContainer;

    @Bind(R.id.mapview)
    public ScrollableMapView mMapView;

    @Bind(R.id.address_field)
    public DrarinoEditText mAddress;

    @Bind(R.id.location_header)
    public View header;

    @Bind(R.id.location_enable_switch)
    public SwitchView enableSwitch;

    @Bind(R.id.map_scrim)
    public View scrim;

    @Bind(R.id.map_pin)
    public View pin;

    private Context mContext = null;
    /**
     * Set either by notifyLocation or lazily by getLocation from mlastLocation, and null until one
     * of them runs.
     */
    private Location mCurrentLocation;

    private LatLng mlastLocation = null;

    private LocationPresenter mPresenter = null;

    com.google.android.gms.maps.GoogleMap mMap = null;

    /**
     * Subscribers receive only locations emitted after they subscribe; nothing is replayed.
     */
    private PublishSubject<Location> mLocationMapSubject = PublishSubject.create();

    /**
     * Set by setLocation so that the idle event from its own camera animation is not reported back
     * to the presenter as a user pan.
     */
    boolean ignoreCameraIdleUpdate = false;

    public boolean isUserDefinedLocation = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Bind UI components
        ButterKnife.bind(this);

        // Make sure the map is visable before starting
        mMapView.getMapAsync(this);

        mapContainer.setVisibility(VISIBLE);

        mMapView.setCameraDistance(10.0f);

        // Enable location by default
        enableSwitch.setOn(true);

        // Returning false keeps the field's default editor-action handling. Clearing focus on done
        // triggers onAddressFocusChanged(false), and with it the address lookup.
        mAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (DrarinoEditText.isDone(actionId, event)) {
                    mAddress.clearFocus();
                }
                return false;
            }
        });

        // Runs the lost-focus path once at inflate time, so the presenter gets a lookup of
        // whatever text the field holds and the keyboard is hidden. This relies on mPresenter,
        // which init already created in the constructor.
        onAddressFocusChanged(false);
    }

    // --------------------------------------------------------------------------------
    // API Methods

    public void setNewLocation(LocationState state) {
        mPresenter.applyState(state);
    }

    /**
     * The switch state is read back after setOn, so the scrim and pin follow what the switch
     * actually reports. Disabling also clears the typed address.
     */
    public void enableLocation(boolean enable) {
        enableSwitch.setOn(enable);
        mAddress.setEnabled(enable);
        if (enableSwitch.isOn()) {
            // Enabled
            scrim.setVisibility(View.GONE);
            pin.setVisibility(View.VISIBLE);
        } else {
            // Disabled
            mAddress.setText("");
            scrim.setVisibility(View.VISIBLE);
            pin.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the last map coordinates when no location was notified. For example,
     * mlastLocation (37.5, -122.0) becomes latitude "37.5" and longitude "-122.0" with no address
     * lines, and the result is cached. Returns null if neither value exists.
     */
    public io.drarino.sdk.client.drarino.models.Location getLocation() {
        if (mCurrentLocation == null && mlastLocation != null) {
            io.drarino.sdk.client.drarino.models.Location loc = new io.drarino.sdk.client.drarino.models.Location();
            loc.latitude = String.valueOf(mlastLocation.latitude);
            loc.longitude = String.valueOf(mlastLocation.longitude);
            mCurrentLocation = loc;
        }
        return mCurrentLocation;
    }

    public Observable<Location> getObservable() {
        return mLocationMapSubject;
    }

    public void hideEnableSwitch() {
        header.setVisibility(View.GONE);
    }

    public void setAddress(String address) {
        mAddress.setText(address);
    }

    /**
     * Marks the next camera-idle event as self-caused. If the map is not ready yet, the stored
     * location is applied by the updateMap call in onMapReady.
     */
    public void setLocation(LatLng lastLocation) {
        mlastLocation = lastLocation;
        ignoreCameraIdleUpdate = true;

        updateMap();
    }

    public void showHeader() {
        header.setVisibility(View.VISIBLE);
    }

    public void start(LocationState state, boolean isDeviceLevel) {
        mPresenter.applyStateAndShow(state, isDeviceLevel);
    }

    // --------------------------------------------------------------------------------
    // Helper Methods (private, external)

    public Observable<ResponseBody> saveLocation(String accountId, String deviceId) {
        return mPresenter.saveDeviceLocation(accountId, deviceId);
    }

    /**
     * The address is checked first, so when both are null only the address message is logged, and
     * nothing is emitted in either null case.
     */
    public void notifyLocation(LatLng location, String address) {
        if (address == null) {
            Analytics.d("NotifyLocation mCurrentAddress is Null");
        } else if (location == null) {
            Analytics.d("NotifyLocation mCurrentLocation is Null");
        } else {
            mCurrentLocation = new Location();
            mCurrentLocation.latitude  = String.valueOf(location.latitude);
            mCurrentLocation.longitude = String.valueOf(location.longitude);
            // Splits on the platform line separator, so "1 Main St\nSpringfield" gives two lines
            // where that separator is \n.
            mCurrentLocation.formattedAddressLines = address.split(System.getProperty("line.separator"));
            mLocationMapSubject.onNext(mCurrentLocation);
        }
    }

    public LocationMapView(Context context) {
        super(context);
        init(context);
    }

    public LocationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mPresenter = new LocationPresenter(this, context);
    }

    /**
     * Does nothing until both the map and a location exist. It moves to zoom 15 but keeps the
     * current tilt and bearing, animating over 500 ms with no completion callback.
     */
    private void updateMap() {
        if (mlastLocation != null && mMap!= null) {
            CameraPosition camera = new CameraPosition(mlastLocation, 15.0f, mMap.getCameraPosition().tilt, mMap.getCameraPosition().bearing);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), 500, null);
        }
    }

    // --------------------------------------------------------------------------------
    // Listeners

    @OnFocusChange(R.id.address_field)
    void onAddressFocusChanged(boolean hasFocus) {
        // Only losing focus starts a lookup of the typed text; gaining focus does nothing.
        if (!hasFocus) {
            // Launch address lookup
            String address = mAddress.getText().toString();
            mPresenter.lookupAddress(address);
            mAddress.hideKeyboard();
        }
    }

    Subscription enableSwitchSubscription;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Drops any earlier subscription first, so repeated attaches do not leave two subscribers
        // forwarding switch changes.
        enableSwitchSubscription = RxUtils.unsubscribe(enableSwitchSubscription);
        enableSwitchSubscription = enableSwitch.getObservable()
                .subscribe(new rx.functions.Action1<SwitchView>() {
                    @Override
                    public void call(SwitchView switchView) {
                        mPresenter.enableLocation(switchView.isOn());
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Attaching again resubscribes the switch, but the presenter stays stopped unless
        // something restarts it.
        enableSwitchSubscription = RxUtils.unsubscribe(enableSwitchSubscription);
        mPresenter.stop();
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        Analytics.info("Map Ready");
        // mMap is kept even without location permission, so a later setLocation can still move the
        // camera. Without fine or coarse permission, though, neither the my-location layer nor the
        // idle listener is set up, so panning reports nothing.
        mMap = map;
        // Check for location permissions
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                android.support.v4.app.ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);

            // Set the map event listener
            mMap.setOnCameraIdleListener(new com.google.android.gms.maps.GoogleMap.OnCameraIdleListener() {
                // Handle callback events
                @Override
                public void onCameraIdle() {
                    // Skips the event caused by setLocation's animation, and any idle event while
                    // the address field is focused, so camera moves do not override an address
                    // being typed.
                    if (!ignoreCameraIdleUpdate) {
                        if (!mAddress.isFocused()) {
                            LatLng location = mMap.getCameraPosition().target;
                            mPresenter.setLocation(location);
                        }
                    }
                    // Reset on every idle event, so only one event is ignored per setLocation
                    // call.
                    ignoreCameraIdleUpdate = false;
                }
            });

            updateMap();
        }
    }
}
