/*
 * Shows each device from the shared device collection as a hex in a HexLayout, and keeps the hexes
 * in step with the collection's snapshot, create and delete streams. onFinishInflate binds the
 * views, subscribes to those streams on the main thread, restores the saved layout type and wires
 * up the layout's tap and position streams. stop() tears all of that down and removes the view
 * from its parent. mModelMap, keyed by device id, records which devices already have a hex, so
 * repeated snapshots add no duplicates. A single tap on a device hex opens a DeviceDetailView in
 * the parent, a double tap applies the device's primary value, and center-hex taps and layout
 * toggles are re-emitted through two public subjects.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.device.DeviceCollection;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.DeviceUiHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

/**
 * A view that shows hexagonal images of devices.
 */
public class DeviceBrowserHexView extends FrameLayout implements ScreenController {

    /**
     * The view binder fills these three fields in onFinishInflate and clears them on unbind, so
     * they are null before inflation finishes.
     */
    @Bind(R.id.device_hex_grid)
    HexLayout mDeviceHexLayout;
    @Bind(R.id.layout_toggle_button)
    ImageButton mHexLayoutToggleButton;
    @Bind(R.id.action_bar_title)
    TextView mActionBarText;

    /**
     * Maps a device id to its hex; entries are added and removed together with the matching child
     * of mDeviceHexLayout.
     */
    private HashMap<String, DeviceHexView> mModelMap = new HashMap<>();

    // import rx.Observable subscriptions
    private Subscription mDeviceSnapshotSubscription;
    private Subscription mDeviceCreateSubscription;
    private Subscription mDeviceDeleteSubscription;
    private Subscription mAccountRegistrySubscription;
    private Subscription mNexusSingleTapSubscription;
    private Subscription mDeviceSingleTapSubscription;
    private Subscription mDeviceDoubleTapSubscription;
    private Subscription mDevicePositionSubscription;

    // import rx.Observer subscriptions
    private DeviceSnapshotObserver mDeviceSnapshotObserver = new DeviceSnapshotObserver(this);
    private DeviceCreateObserver mDeviceCreateObserver = new DeviceCreateObserver(this);
    private DeviceDeleteObserver mDeviceDeleteObserver = new DeviceDeleteObserver(this);

    // export rx.Observable defined subjects that convert callbacks to observables
    private PublishSubject<View> mNexusTapSubject = PublishSubject.create();
    private PublishSubject<DeviceBrowserHexView> mLayoutChangeSubject = PublishSubject.create();

    /**
     * The detail view currently shown for a device, or null; while it is set, no second detail
     * view opens, back presses go to it, and updateActionBar leaves the title alone.
     */
    private DeviceDetailView mDeviceDetailView;

    public DeviceBrowserHexView(Context context) {
        super(context);
    }

    public DeviceBrowserHexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceBrowserHexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a hex only when the device has none yet and its profile returns a presentation for a
     * null argument; otherwise it does nothing, so a device that reappears in later snapshots
     * keeps its existing hex. The hex is placed at the position saved in AppPreferences for that
     * id. specialAction goes straight to useSpawnAnimation, and every caller here passes 0.
     */
    private void addDeviceHex(DeviceModel deviceModel, int specialAction) {
        DeviceHexView deviceHex = mModelMap.get(deviceModel.getId());
        DeviceProfile profile = deviceModel.getProfile();
        if (deviceHex == null && profile != null && profile.getPresentation(null) != null) {
            deviceHex = new DeviceHexView(getContext(), deviceModel);
            deviceHex.useSpawnAnimation(specialAction);
            mModelMap.put(deviceModel.getId(), deviceHex);
            HexView.HexPoint pt = AppPreferences.getHexPosition(getContext(), deviceModel.getId());
            mDeviceHexLayout.addHex(deviceHex, pt);
        }
    }

    /**
     * Returns null for any hex that is not a DeviceHexView, which makes every caller ignore such
     * hexes.
     */
    private DeviceModel getDeviceModelFromHexView(HexView hexView) {
        return hexView instanceof DeviceHexView ? ((DeviceHexView) hexView).getDeviceModel() : null;
    }

    /**
     * Inflates with attachToRoot false and then adds the root itself, so the return value is the
     * layout's root rather than the parent; the cast needs that root to be a DeviceBrowserHexView.
     * onFinishInflate runs during inflate, so the subscriptions are live before this returns.
     */
    static public DeviceBrowserHexView newInstance(ViewGroup parent) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_browser_hex, parent, false);
        parent.addView(rootView);
        return (DeviceBrowserHexView) rootView;
    }

    private void onDeviceCreate(DeviceModel deviceModel) {
        addDeviceHex(deviceModel, 0);
    }

    /**
     * A delete for an unknown id does nothing, including a device whose hex was never added
     * because its profile had no presentation.
     */
    private void onDeviceDelete(DeviceModel deviceModel) {
        String deviceId = deviceModel.getId();
        DeviceHexView deviceHex = mModelMap.get(deviceId);
        if (deviceHex != null) {
            mDeviceHexLayout.removeHex(deviceHex);
            mModelMap.remove(deviceId);
        }
    }

    /**
     * A snapshot only adds hexes; a device that is missing from a snapshot keeps its hex until a
     * delete event arrives.
     */
    private void onDeviceSnapshot(Vector<DeviceModel> deviceModels) {
        for (DeviceModel deviceModel : deviceModels) {
            addDeviceHex(deviceModel, 0);
        }
    }

    // Check for a single tap on a hex
    private void onHexTap(HexView hexView) {
        DeviceModel deviceModel = getDeviceModelFromHexView(hexView);
        if (deviceModel != null) {
            startDeviceDetailFragment(hexView, deviceModel);
        }
    }

    private void onNexusTap(HexView nexusView) {
        mNexusTapSubject.onNext(nexusView);
    }

    /**
     * Opens only when no detail view is showing, so a tap while one is open is ignored. The detail
     * view is added to this view's parent, which must be a ViewGroup. When its event stream
     * completes, stopDeviceDetailFragment clears the field, and the next tap can open a new one.
     */
    private void startDeviceDetailFragment(HexView deviceHexView, DeviceModel deviceModel) {
        if (mDeviceDetailView == null) {
            mDeviceDetailView = DeviceDetailView.newInstance((ViewGroup) getParent(), deviceHexView, deviceModel);
            mDeviceDetailView.setTransitionType(DeviceDetailView.TransitionType.BROWSER_TO_DETAIL);
            mDeviceDetailView.getEventObservable()
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        stopDeviceDetailFragment();
                    }
                })
                .subscribe();
            mDeviceDetailView.start();
        }
    }

    /**
     * Does nothing when no detail view is open, so stop() can call it unconditionally. The field
     * is cleared before updateActionBar, because that method only rewrites the title while the
     * field is null.
     */
    private void stopDeviceDetailFragment() {
        if (mDeviceDetailView != null) {
            mDeviceDetailView.stop();
            mDeviceDetailView = null;
            updateActionBar();
        }
    }

    /**
     * In LIST layout the button shows the grid drawable; in any other layout it shows the list
     * drawable.
     */
    private void updateLayoutToggleButton() {
        HexLayout.LayoutType layoutType = mDeviceHexLayout.getLayoutType();
        mHexLayoutToggleButton.setImageResource(layoutType == HexLayout.LayoutType.LIST ?
            R.drawable.hex_grid_layout : R.drawable.hex_list_layout);
    }

    //
    // Public Methods
    //
    //
    public Observable<DeviceBrowserHexView> getLayoutChangeObservable() {
        return mLayoutChangeSubject;
    }

    public Observable<View> getNexusTapObservable() {
        return mNexusTapSubject;
    }

    public boolean isHexLayoutUsingListLayout() {
        return mDeviceHexLayout.isUsingListLayout();
    }

    /**
     * With no detail view open, the press is never consumed here; otherwise the detail view's
     * answer is returned.
     */
    @Override
    public boolean onBackPressed() {
        // Return true if we consumed the back press
        return mDeviceDetailView != null ? mDeviceDetailView.onBackPressed() : false;
    }

    //
    // Methods that receive UI events
    //
    @OnClick(R.id.layout_toggle_button)
    void onClickLayoutToggle() {
        // The order matters: toggle first, then persist the new type so onFinishInflate restores
        // it next time, then refresh the icon, and notify subscribers last so they read the
        // updated state.
        mDeviceHexLayout.toggleLayout();
        AppPreferences.setHexLayout(getContext(), mDeviceHexLayout.getLayoutType());
        updateLayoutToggleButton();
        // broadcast a layout change event
        mLayoutChangeSubject.onNext(this);
    }

    //
    // Overridden Methods
    //
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Analytics.trackScreen("Device Browser");

        // Binding must come before any use of mDeviceHexLayout, mHexLayoutToggleButton or
        // mActionBarText below.
        ButterKnife.bind(this);

        DeviceCollection collection = DeviceCollectionHolder.getDevices();

        // Each collection stream is moved to the main thread, because its handlers change views
        // and the unsynchronized mModelMap.
        mDeviceSnapshotSubscription = collection
            .observeSnapshots()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mDeviceSnapshotObserver);
        mDeviceCreateSubscription = collection
            .observeCreates()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mDeviceCreateObserver);
        mDeviceDeleteSubscription = collection
            .observeDeletes()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mDeviceDeleteObserver);

        // The saved layout is applied before updateLayoutToggleButton, so the icon matches the
        // restored layout.
        HexLayout.LayoutType layoutType = AppPreferences.getHexLayout(getContext());
        mDeviceHexLayout.setLayoutMode(layoutType);
        updateLayoutToggleButton();

        mNexusSingleTapSubscription = mDeviceHexLayout.centerHexTapObservable()
            .subscribe(new OnNexusSingleTap(this));
        // onErrorResumeNext replaces an error from a tap stream with a single null followed by
        // completion; the subscriber skips the null, so taps simply stop instead of reaching
        // onError.
        mDeviceSingleTapSubscription = mDeviceHexLayout.hexSingleTapObservable()
            .onErrorResumeNext(Observable.<HexView>just(null))
            .subscribe(new OnDeviceHexSingleTap(this));
        mDeviceDoubleTapSubscription = mDeviceHexLayout.hexDoubleTapObservable()
            .onErrorResumeNext(Observable.<HexView>just(null))
            .subscribe(new OnDeviceHexDoubleTap(this));
        // Every position change of a device hex is saved to AppPreferences, which addDeviceHex
        // reads back when it places that device again.
        mDevicePositionSubscription = mDeviceHexLayout.hexPositionObservable()
            .subscribe(new OnDevicePositionAction());
    }

    // Check for a double tap on a hex
    public void onHexDoubleTap(HexView hexView) {
        // Taps on non-device hexes are ignored; DeviceUiHelper applies the primary value using
        // both the hex and its model.
        DeviceModel deviceModel = getDeviceModelFromHexView(hexView);
        if (deviceModel != null) {
            DeviceUiHelper.applyPrimaryValue(hexView, deviceModel);
        }
    }

    @Override
    public void onPause() {
    }

    /**
     * start() delegates here, so starting and resuming both refresh the title.
     */
    @Override
    public void onResume() {
        updateActionBar();
    }

    @Override
    public void start() {
        onResume();
    }

    /**
     * Needs onFinishInflate to have run, because the four layout subscriptions are unsubscribed
     * without null checks. After this runs, the view gets no device or tap events, any open detail
     * view is closed and the hex map is empty. The collection subscriptions go through
     * RxUtils.unsubscribe, and its return value replaces each field.
     */
    @Override
    public void stop() {
        stopDeviceDetailFragment();

        mDeviceHexLayout.clearAnimation();
        mNexusSingleTapSubscription.unsubscribe();
        mDeviceSingleTapSubscription.unsubscribe();
        mDeviceDoubleTapSubscription.unsubscribe();
        mDevicePositionSubscription.unsubscribe();

        mDeviceSnapshotSubscription = RxUtils.unsubscribe(mDeviceSnapshotSubscription);
        mDeviceCreateSubscription = RxUtils.unsubscribe(mDeviceCreateSubscription);
        mDeviceDeleteSubscription = RxUtils.unsubscribe(mDeviceDeleteSubscription);
        mAccountRegistrySubscription = RxUtils.unsubscribe(mAccountRegistrySubscription);

        mModelMap.clear();

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Skipped while a detail view is open; otherwise the title is set to the session id from
     * AuthSessionHolder.
     */
    public void updateActionBar() {
        if (mDeviceDetailView == null) {
            String displayName = AuthSessionHolder.getInstance().getSessionId();
            mActionBarText.setText(displayName);
        }
    }

    /**
     * Each of the three ViewObserver subclasses forwards onNext to one handler of the view and
     * ignores completion and errors; RxUtils.ViewObserver supplies the target view to each
     * callback.
     */
    private static class DeviceSnapshotObserver extends RxUtils.ViewObserver<Vector<DeviceModel>, DeviceBrowserHexView> {
        DeviceSnapshotObserver(DeviceBrowserHexView target) {
            super(target);
        }

        @Override
        public void onCompleted(DeviceBrowserHexView deviceBrowserHexView) {

        }

        @Override
        public void onError(DeviceBrowserHexView deviceBrowserHexView, Throwable e) {

        }

        @Override
        public void onNext(DeviceBrowserHexView deviceBrowserHexView, Vector<DeviceModel> deviceModels) {
            deviceBrowserHexView.onDeviceSnapshot(deviceModels);
        }
    }

    private static class DeviceCreateObserver extends RxUtils.ViewObserver<DeviceModel, DeviceBrowserHexView> {
        DeviceCreateObserver(DeviceBrowserHexView target) {
            super(target);
        }

        @Override
        public void onCompleted(DeviceBrowserHexView deviceBrowserHexView) {

        }

        @Override
        public void onError(DeviceBrowserHexView deviceBrowserHexView, Throwable e) {

        }

        @Override
        public void onNext(DeviceBrowserHexView deviceBrowserHexView, DeviceModel deviceModel) {
            deviceBrowserHexView.onDeviceCreate(deviceModel);
        }
    }

    private static class DeviceDeleteObserver extends RxUtils.ViewObserver<DeviceModel, DeviceBrowserHexView> {
        DeviceDeleteObserver(DeviceBrowserHexView target) {
            super(target);
        }

        @Override
        public void onCompleted(DeviceBrowserHexView deviceBrowserHexView) {

        }

        @Override
        public void onError(DeviceBrowserHexView deviceBrowserHexView, Throwable e) {

        }

        @Override
        public void onNext(DeviceBrowserHexView deviceBrowserHexView, DeviceModel deviceModel) {
            deviceBrowserHexView.onDeviceDelete(deviceModel);
        }
    }

    /**
     * The tap subscribers hold the view through a WeakReference, so the layout's streams do not
     * keep the view reachable. Each drops null hexes (from onErrorResumeNext) and any event that
     * arrives after the view is collected, and errors are only printed.
     */
    private static class OnDeviceHexDoubleTap extends Subscriber<HexView> {
        private WeakReference<DeviceBrowserHexView> mRef;

        public OnDeviceHexDoubleTap(DeviceBrowserHexView target) {
            mRef = new WeakReference<>(target);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onNext(HexView hexView) {
            if (hexView != null) {
                DeviceBrowserHexView deviceBrowserHexView = mRef.get();
                if (deviceBrowserHexView != null) {
                    deviceBrowserHexView.onHexDoubleTap(hexView);
                }
            }
        }
    }

    private static class OnDeviceHexSingleTap extends Subscriber<HexView> {
        private WeakReference<DeviceBrowserHexView> mRef;

        public OnDeviceHexSingleTap(DeviceBrowserHexView target) {
            mRef = new WeakReference<>(target);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onNext(HexView hexView) {
            if (hexView != null) {
                DeviceBrowserHexView deviceBrowserHexView = mRef.get();
                if (deviceBrowserHexView != null) {
                    deviceBrowserHexView.onHexTap(hexView);
                }
            }
        }
    }

    /**
     * This is an inner, non-static class so that it can call getDeviceModelFromHexView and
     * getContext on the view directly.
     */
    private class OnDevicePositionAction implements Action1<HexView> {
        @Override
        public void call(HexView hexView) {
            DeviceModel deviceModel = getDeviceModelFromHexView(hexView);
            if (deviceModel != null) {
                String deviceId = deviceModel.getId();
                HexView.HexPoint pt = hexView.getHexPosition();
                AppPreferences.saveHexPosition(getContext(), deviceId, pt);
            }
        }
    }

    /**
     * Its stream has no onErrorResumeNext, so an error from the center-hex stream reaches onError
     * here and is printed.
     */
    private static class OnNexusSingleTap extends Subscriber<HexView> {
        private WeakReference<DeviceBrowserHexView> mRef;

        public OnNexusSingleTap(DeviceBrowserHexView target) {
            mRef = new WeakReference<>(target);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onNext(HexView hexView) {
            if (hexView != null) {
                DeviceBrowserHexView deviceBrowserHexView = mRef.get();
                if (deviceBrowserHexView != null) {
                    deviceBrowserHexView.onNexusTap(hexView);
                }
            }
        }
    }
}
