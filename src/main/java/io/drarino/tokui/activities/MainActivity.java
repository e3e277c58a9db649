/*
 * Hosts the app's single screen. It builds or reuses the shared auth session, API clients, device
 * event stream and device collection, then shows either the startup (login) view or the device
 * browser, depending on the stored credentials. Screens are swapped one at a time through
 * startController and stopController: mActiveController tracks the screen in front, and the device
 * browser is the home screen the others return to. Connectivity broadcasts, conclave status
 * changes, device snapshots and token refreshes arrive as Rx callbacks on the main thread and
 * drive a full-screen spinner popup and a no-network popup. initNetwork must run before anything
 * touches mHubbyHelper or the holders, because it creates or restores them.
 */
package io.drarino.tokui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;

import retrofit2.Response;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;

import io.drarino.client.kenmore.KenmoreClient;
import io.drarino.gcm.GcmClient;
import io.drarino.sdk.AuthSession;
import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.DeviceEventStreamHolder;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.api.DrarinoClientAPI;
import io.drarino.sdk.client.drarino.models.AccessToken;
import io.drarino.sdk.client.drarino.models.DeviceInfoBody;
import io.drarino.sdk.client.drarino.models.LoginResponse;
import io.drarino.sdk.client.drarino.models.UserDetails;
import io.drarino.sdk.conclave.ConclaveAccessManager;
import io.drarino.sdk.conclave.ConclaveClient;
import io.drarino.sdk.device.DeviceCollection;
import io.drarino.sdk.device.DeviceEventStream;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfileCollection;
import io.drarino.sdk.hubby.HubbyHelper;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.BuildConfig;
import io.drarino.tokui.controllers.DeviceSetupController;
import io.drarino.tokui.controllers.MainMenuViewController;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.controllers.TermsOfServiceController;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.presenters.BluetoothPresenter;
import io.drarino.tokui.presenters.SettingsPresenter;
import io.drarino.tokui.util.BuildUtils;
import io.drarino.tokui.util.ContextEventsHolder;
import io.drarino.tokui.util.DisplayUtils2;
import io.drarino.tokui.util.ImageLoaderSetup;
import io.drarino.tokui.util.InstallationId;
import io.drarino.tokui.util.PermissionUtils;
import io.drarino.tokui.views.AccountPickerView;
import io.drarino.tokui.views.ActivityListView;
import io.drarino.tokui.views.BluetoothNeededView;
import io.drarino.tokui.views.DeviceBrowserCardView;
import io.drarino.tokui.views.DeviceBrowserHexView;
import io.drarino.tokui.views.NoNetworkView;
import io.drarino.tokui.views.PopupViewDismissListener;
import io.drarino.tokui.views.RuleListView;
import io.drarino.tokui.views.ScreenView;
import io.drarino.tokui.views.SettingsView;
import io.drarino.tokui.views.SpinnerView;
import io.drarino.tokui.views.StartupView;
import io.drarino.tokui.views.UserAccessView;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Vector;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MainActivity extends DrarinoBaseActivity {

    // Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
    private static final int PERMISSION_REQUEST_ALL = 1;

    // Delay in milliseconds (15 seconds) before HideSpinnerRunnable checks whether the event
    // stream has connected.
    private static final int HIDE_SPINNER_TIMEOUT = 15000;

    private ConnectivityReceiver mConnectivityReceiver;

    // A single observer instance, created in onCreate and reused by every connect or reconnect of
    // the device event stream.
    private DeviceEventStreamConnectObserver mDeviceEventStreamConnectObserver;
    // Non-null while a stream connect is in flight and null once it completes or fails. onResume
    // and onConnectivityChange treat null as "no connect pending" before starting another one.
    private Subscription mDeviceEventStreamSubscription;
    private Subscription mSnapshotSubscription;
    private Subscription mConclaveStatusSubscription;
    private Subscription mStartupSubscription;
    private Subscription mTokenRefreshSubscription;
    private Subscription mTermsOfServiceSubscription;
    private Subscription mAccountPickerSubscription;
    private Subscription mAddDeviceSubscription;
    private Subscription mAccountRegistrySubscription;
    private Subscription mNoNetworkRetrySubscription;
    private Subscription mSettingsSubscription;

    // Filled by ButterKnife.bind in onCreate. Every screen view, spinner and popup is inflated
    // against or anchored to this container.
    @Bind(R.id.main_container) ViewGroup mMainContainer;
    @Bind(R.id.menu_container) ViewGroup mMenuContainerView;

    private MainMenuViewController mMainMenuController;

    private SpinnerView mSpinnerView;

    private NoNetworkView mNoNetworkView;

    private HideSpinnerRunnable mHideSpinnerRunnable;

    private StartupView mStartupView;

    private BluetoothNeededView mBluetoothNeededView;
    private Subscription mBluetoothNeededSubscription;
    private DeviceSetupController mAddDeviceController;
    private TermsOfServiceController mTermsOfServiceController;
    private ScreenController mDeviceBrowser;
    // The screen currently in front, or null. startController pauses the previous screen without
    // stopping it, so it can be resumed later.
    private ScreenController mActiveController;
    private AccountPickerView mAccountPickerView;
    private ActivityListView mActivityListController;
    private UserAccessView mUserAccessView;
    private SettingsView mSettingsView;

    private RuleListView mRuleListView;

    // Set on the first registerClient call, so a push registration id is requested at most once
    // per activity instance.
    private boolean mHasRegisteredGCM;
    private rx.subjects.PublishSubject<MainActivity> mOnBackPressedSubject = rx.subjects.PublishSubject.create();

    private DeviceCollection mDeviceCollection;

    private HubbyHelper mHubbyHelper;

    // Wall-clock time of the latest checkRequiredPermissions call; it throttles the permission
    // prompt.
    private long mLastPermissionCheckTime;

    private DeviceBrowserLayoutChangeOnNext mDeviceBrowserLayoutChangeOnNext;

    // Holds the activity weakly, so a receiver still registered with the system does not keep a
    // destroyed activity alive. Broadcasts that arrive after collection are dropped.
    private static class ConnectivityReceiver extends BroadcastReceiver {
        WeakReference<MainActivity> mRef;

        ConnectivityReceiver(MainActivity activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity activity = mRef.get();
            if (activity != null) {
                activity.onConnectivityChange();
            }
        }
    }

    // Re-evaluates the main menu layout each time the hex device browser reports a layout change.
    private static class DeviceBrowserLayoutChangeOnNext extends RxUtils.WeakAction<DeviceBrowserHexView, MainActivity> {

        public DeviceBrowserLayoutChangeOnNext(MainActivity activity) {
            super(activity);
        }

        @Override
        public void call(MainActivity activity, DeviceBrowserHexView view) {
            activity.onDeviceBrowserLayoutChange();
        }

    }

    private NexusTapObserver mNexusTapObserver;

    // Opens the main menu for each view the hex browser's nexus tap observable emits. Completion
    // and errors are ignored.
    private static class NexusTapObserver extends RxUtils.ViewObserver<View, MainActivity> {

        NexusTapObserver(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted(MainActivity activity) {
        }

        @Override
        public void onError(MainActivity activity, Throwable e) {
        }

        @Override
        public void onNext(MainActivity activity, View view) {
            activity.showMainMenu();
        }

    }

    // Prompts only when the network location provider is off; otherwise it does nothing.
    private void ensureLocationIsTurnedOn() {
        if (!isLocationEnabled()) {
            askUserToEnableLocationServices();
        }
    }

    private void askUserToEnableLocationServices() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_needed_title)
                .setMessage(R.string.location_enable_message)
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings screen. The app does not wait for a
                        // result; the check runs again on a later call.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.button_title_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Only the network provider is checked, so a device with just GPS enabled counts as disabled
    // here.
    protected boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Throttles the prompt to calls spaced at least 60 seconds apart. The timestamp is refreshed
    // even on a throttled call, so each call restarts the window. Example with resumes at 0s, 40s,
    // 90s and 160s: 0s checks, 40s and 90s are within 60s of the previous call and return, and
    // 160s (70s after 90s) checks again.
    private void checkRequiredPermissions() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastPermissionCheckTime < 60*1000) {
            mLastPermissionCheckTime = currentTime;
            return;
        }

        mLastPermissionCheckTime = currentTime;

        boolean hasLocationAccess = PermissionUtils.hasLocationPermission(this);
        boolean hasCameraAccess = PermissionUtils.hasCameraPermission(this);


        // Both location and camera access are required; lacking either one asks for both together.
        if (hasLocationAccess && hasCameraAccess) {
            Analytics.debug("checkRequiredPermissions: location permission granted");
            return;
        }

        askUserForAllPermissions();
    }

    private void askUserForAllPermissions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_needed_title);
        builder.setMessage(R.string.permission_needed_message);
        builder.setPositiveButton(android.R.string.ok, null);
        // The runtime request is made from the dismiss listener, so it happens after the
        // explanation closes, whether through OK or back. Below API 23 nothing is requested
        // because permissions are granted at install time.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String [] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                            PERMISSION_REQUEST_ALL);
                }
            }
        });

        builder.show();
    }

    // A single denied entry in the batch shows the denial dialog. An empty grantResults array,
    // which Android delivers when the request is interrupted, leaves allPermissionsGranted true
    // and shows nothing.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        case PERMISSION_REQUEST_ALL:
            boolean allPermissionsGranted = true;
            for(int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                }
            }

            if (!allPermissionsGranted) {
                tellUserPermissionDenied();
            }
            break;
        default:
        }
    }

    private void tellUserPermissionDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_denied_title);
        builder.setMessage(R.string.permission_denied_message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Analytics.log("MainActivity.onCreate: savedInstanceState=" + (savedInstanceState != null ? savedInstanceState.toString() : "null"));
        initNetwork();

        // Observers are created before initNetwork's subscriptions can fire, and before any screen
        // or stream code passes them to subscribe.
        mNexusTapObserver = new NexusTapObserver(this);
        mDeviceBrowserLayoutChangeOnNext = new DeviceBrowserLayoutChangeOnNext(this);
        mDeviceEventStreamConnectObserver = new DeviceEventStreamConnectObserver(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        // In CARDS layout the alternate menu layout is used in linear mode. Otherwise the mode
        // stays unset here and onDeviceBrowserLayoutChange chooses it once the hex browser exists.
        int menuViewId = R.layout.view_main_menu;
        MainMenuViewController.LayoutMode menuLayoutMode = null;
        if ((AppSettings.DefaultSettings.cardLayout == AppSettings.CardLayout.CARDS)) {
            menuViewId = R.layout.view_main_menu_alt;
            menuLayoutMode = MainMenuViewController.LayoutMode.LINEAR;
        }
        mMainMenuController = new MainMenuViewController(mMenuContainerView, menuViewId);
        mMainMenuController.open();
        // Menu selections are routed to onMenuSelect. The item ids added below are the ones its
        // switch handles.
        mMainMenuController.selectionEvents().subscribe(new MenuSelectObservable(this));
        mMainMenuController.addMenuItem(R.id.action_add_device, R.string.action_scan_device, R.drawable.nexus_control_add_device_icon);
        mMainMenuController.addMenuItem(R.id.action_activity, R.string.action_activity, R.drawable.nexus_control_hub_activity_icon);
        mMainMenuController.addMenuItem(R.id.action_automation, R.string.action_automation, R.drawable.icon_automation);
        mMainMenuController.addMenuItem(R.id.action_settings, R.string.action_settings, R.drawable.nexus_control_settings_icon);
        mMainMenuController.addMenuItem(R.id.action_accounts, R.string.action_accounts, R.drawable.nexus_control_accounts);
        mMainMenuController.addMenuItem(R.id.action_sharing, R.string.action_sharing, R.drawable.nexus_control_access_icon);
        if (menuLayoutMode != null) {
            mMainMenuController.setLayoutMode(menuLayoutMode);
        }

        // Both controllers are created once per activity and reused for every showing. Each draws
        // into main_container.
        mAddDeviceController = new DeviceSetupController(this, R.id.main_container);
        mTermsOfServiceController = new TermsOfServiceController(this, R.id.main_container);

        // These three values are written by onLogin and removed by AppPreferences.clearSession in
        // onSignOut.
        String accountId = AppPreferences.getAccountId(this);
        String userId = AppPreferences.getUserId(this);
        String bearerToken = AppPreferences.getBearerToken(this);

        if (!accountId.isEmpty() && !userId.isEmpty() && !bearerToken.isEmpty()) {
            // If we have all the required fields for a session, go directly to the device browser.
            startDeviceBrowser();
            showSpinner();
        } else {
            // Otherwise, show the startup screen.
            showStartupView();
        }

        handleIntent(getIntent());
    }

    // Stops only the screen in front and drops the subscriptions made by initNetwork and onLogin.
    // The event stream and device collection stay in their holders, so a new instance's
    // initNetwork reuses them.
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Analytics.log("MainActivity.onDestroy");

        if (mActiveController != null) {
            stopController(mActiveController);
        }

        mTokenRefreshSubscription = RxUtils.unsubscribe(mTokenRefreshSubscription);
        mAccountRegistrySubscription = RxUtils.unsubscribe(mAccountRegistrySubscription);
        mSnapshotSubscription = RxUtils.unsubscribe(mSnapshotSubscription);
        mConclaveStatusSubscription = RxUtils.unsubscribe(mConclaveStatusSubscription);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause undoes what onResume set up: the receiver, the event stream and the helper.
        // onResume restarts them.
        ContextEventsHolder.getInstance().activityPaused(this);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        if (mActiveController != null) {
            mActiveController.onPause();
        }

        // Dropping the pending connect lets the null check in onResume start a fresh one.
        mDeviceEventStreamSubscription = RxUtils.unsubscribe(mDeviceEventStreamSubscription);

        // unregisterReceiver throws if the receiver is not currently registered. That case is
        // logged rather than allowed to crash the pause.
        try {
            if (mConnectivityReceiver != null) {
                unregisterReceiver(mConnectivityReceiver);
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }

        DeviceEventStreamHolder.getEventStream().stop();

        mHubbyHelper.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        ContextEventsHolder.getInstance().activityResumed(this);

        if (mActiveController != null) {
            mActiveController.onResume();
        }

        // The receiver object is reused across resumes: it is registered on each resume and
        // unregistered on each pause. Connectivity changes therefore only reach the activity while
        // it is in the foreground.
        if (mConnectivityReceiver == null) {
            mConnectivityReceiver = new ConnectivityReceiver(this);
        }
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        boolean hasLocationAccess = PermissionUtils.hasLocationPermission(this);
        // The helper runs only when both its preference and location permission are present; in
        // every other case it is stopped.
        if (AppPreferences.isHubbyEnabled(this) && hasLocationAccess) {
            mHubbyHelper.resume();
        } else {
            mHubbyHelper.stop();
        }

        // Start the device event stream if needed.
        if (isActiveNetworkConnectedOrConnecting() && isSignedIn()
                && !DeviceEventStreamHolder.getEventStream().isConnected() && mDeviceEventStreamSubscription == null) {
            startDeviceStream();
        }

        // Re-subscribes before checkTerms so the action that check emits is observed;
        // safeTermsOfServiceSubscribe drops any earlier subscription first.
        safeTermsOfServiceSubscribe();
        mTermsOfServiceController.checkTerms();

        checkRequiredPermissions();
    }

    // Signed-in means only that a non-empty bearer token is stored. Account and user ids are not
    // checked here.
    private boolean isSignedIn() {
        String token = AppPreferences.getBearerToken(this);
        return (token != null && token.length() > 0);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {

                Uri intentUri = intent.getData();
                intentUri.getQueryParameter("email");
                AppPreferences.getAccountName(getApplicationContext());
            }
        }
    }

    // Returns false when there is no active network at all.
    private boolean isActiveNetworkConnectedOrConnecting() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return activeNetwork.isConnectedOrConnecting();
        }
        return false;
    }

    // The spinner view is inflated once and reused. A call while it is already started returns
    // immediately, so repeated calls never stack popups.
    private void showSpinner() {

        LayoutInflater inflater = getLayoutInflater();

        if (mSpinnerView == null) {
            mSpinnerView = (SpinnerView) inflater.inflate(R.layout.view_spinner, mMainContainer, false);
        }

        if (mSpinnerView.isStarted()) {
            return;
        }

        final PopupWindow spinnerWindow = new PopupWindow(mSpinnerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Not focusable, so key events such as back still reach the activity's onBackPressed.
        // Touchable at full size, so the popup takes touches aimed at the screen beneath.
        spinnerWindow.setFocusable(false);
        spinnerWindow.setTouchable(true);
        spinnerWindow.setOutsideTouchable(false);

        // The window closes when the spinner view reports its dismissal has finished, which
        // follows stop() in hideSpinner.
        mSpinnerView.setOnDismissListener(new PopupViewDismissListener() {
            @Override
            public void onComplete() {
                spinnerWindow.dismiss();
            }
        });
        mSpinnerView.start();

        // The popup is shown from a posted runnable, so it appears only after the current
        // main-thread work finishes. The recheck skips showing if hideSpinner ran in between or
        // the view is already attached.
        mMainContainer.post(new Runnable() {
            @Override
            public void run() {
                if (mSpinnerView != null && mSpinnerView.isStarted() && mSpinnerView.getParent() == null) {
                    spinnerWindow.showAtLocation(mSpinnerView, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    // Stops the spinner view, which leads to the popup's dismissal, and cancels any pending
    // timeout so it cannot act later.
    private void hideSpinner() {
        if (mSpinnerView != null) {
            mSpinnerView.stop();
        }

        if (mHideSpinnerRunnable != null) {
            mHideSpinnerRunnable.cancel();
            mHideSpinnerRunnable = null;
        }
    }

    private void hideNoNetworkView() {
        // The retry subscription is dropped along with the view, so a tap on a dismissed view
        // cannot restart the stream.
        mNoNetworkRetrySubscription = RxUtils.unsubscribe(mNoNetworkRetrySubscription);
        if (mNoNetworkView != null) {
            mNoNetworkView.dismiss();
            mNoNetworkView = null;
        }
    }

    // At most one no-network popup exists at a time: a call while one is shown does nothing. The
    // spinner is hidden first so the two popups never overlap.
    private void showNoNetworkView(boolean isRetryable) {

        if (mNoNetworkView == null) {
            hideSpinner();
            mNoNetworkView = (NoNetworkView) getLayoutInflater().inflate(R.layout.view_no_network, mMainContainer, false);
            // When retry is allowed, a tap hides the view and starts a new stream connect. Without
            // retry, the view waits for onConnectivityChange to hide it once a network returns.
            mNoNetworkView.setRetry(isRetryable);
            if (isRetryable) {
                mNoNetworkRetrySubscription = mNoNetworkView.getRetryObservable().subscribe(new rx.functions.Action1<NoNetworkView>() {
                    @Override
                    public void call(NoNetworkView noNetworkView) {
                        hideNoNetworkView();
                        startDeviceStream();
                    }
                });
            }

            final PopupWindow noNetworkWindow = new PopupWindow(mNoNetworkView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            noNetworkWindow.setFocusable(false);
            noNetworkWindow.setTouchable(true);
            noNetworkWindow.setOutsideTouchable(false);

            mNoNetworkView.setOnDismissListener(new PopupViewDismissListener() {
                @Override
                public void onComplete() {
                    noNetworkWindow.dismiss();
                }
            });

            mMainContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (mNoNetworkView != null && mNoNetworkView.getParent() == null) {
                        noNetworkWindow.showAtLocation(mNoNetworkView, Gravity.CENTER, 0, 0);
                    }
                }
            });
        }
    }

    // Forwards each device snapshot to the activity; the device list itself is not used here.
    protected static class SnapshotOnNext extends RxUtils.WeakAction<Vector<DeviceModel>, MainActivity> {

        public SnapshotOnNext(MainActivity activity) {
            super(activity);
        }

        @Override
        public void call(MainActivity activity, Vector<DeviceModel> devices) {
            activity.onNextSnapshot();
        }

    }

    // Every snapshot hides the spinner. If any device is unavailable, the Bluetooth and location
    // prompts are offered.
    private void onNextSnapshot()
    {
        hideSpinner();

        if (DeviceCollectionHolder.getDevices().hasUnAvailableDevices()) {
            ensureBluetoothEnabled();
        }
    }


    // Only completion and errors matter for a connect; emitted items are ignored.
    private static class DeviceEventStreamConnectObserver extends RxUtils.ViewObserver<Object, MainActivity> {

        public DeviceEventStreamConnectObserver(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted(MainActivity activity) {
            activity.onDeviceEventStreamConnectComplete();
        }

        @Override
        public void onError(MainActivity activity, Throwable e) {
            activity.onDeviceEventStreamConnectError(e);
        }

        @Override
        public void onNext(MainActivity activity, Object obj) {
        }

    }

    // Starts the helper only after the stream is connected, because it shares the stream's access
    // manager and auth token.
    private void onDeviceEventStreamConnectComplete() {

        // Device Stream has been setup, start listening for devices.
        mDeviceEventStreamSubscription = null;

        startHubbyIfEnabled();
    }

    // A 401 shows no popup. Any other status shows the no-network view, retryable only while a
    // network is still active.
    private void onDeviceEventStreamConnectError(Throwable e) {
        mDeviceEventStreamSubscription = null;

        int responseCode = DrarinoClient.getStatusCode(e);
        if (responseCode != 401) {
            showNoNetworkView(isActiveNetworkConnectedOrConnecting());
        }

    }

    // Runs on each connectivity broadcast while resumed. With a network it hides the no-network
    // view and, if signed in, reconnects a stream that is neither connected nor already
    // connecting. Without a network it shows the view without retry.
    private void onConnectivityChange() {

        Analytics.log("onConnectivityChange");

        if (isActiveNetworkConnectedOrConnecting()) {
            hideNoNetworkView();

            if (isSignedIn()) {
                // Start the device event stream if needed.
                DeviceEventStream eventStream = DeviceEventStreamHolder.getEventStream();
                if (eventStream != null && !eventStream.isConnected() && mDeviceEventStreamSubscription == null) {
                    startDeviceStream();
                }
            }
        } else {
            showNoNetworkView(false);
        }
    }

    // The login result reaches onLogin through StartupObserver; completion or error removes the
    // view.
    private void showStartupView() {
        mStartupView = StartupView.newInstance(mMainContainer);
        startController(mStartupView);
        mStartupSubscription = mStartupView.getObservable().subscribe(new StartupObserver(this));
    }

    // Returns before saving anything if the client holds no token. Otherwise it picks the first
    // account the user owns, falling back to the first account entry, so the array must not be
    // empty in that case. Example: entries [member of A, owner of B] give account B; [member of A,
    // member of C] give A.
    private void onLogin(LoginResponse loginResponse) {

        String accountId = null;
        String accountName = null;
        String userId;

        AccessToken authToken = DrarinoClient.getToken();
        if (authToken != null) {
            safeSubscribeTokenRefresh();
        } else {
            return;
        }

        for (UserDetails.AuthUserAccountAccess accountAccess : loginResponse.userDetails.accountAccess) {
            if (accountAccess.privileges.owner) {
                accountId = accountAccess.account.accountId;
                accountName = accountAccess.account.description;
                break;
            }
        }

        if (accountId == null) {
            accountId = loginResponse.userDetails.accountAccess[0].account.accountId;
            accountName = loginResponse.userDetails.accountAccess[0].account.description;
        }

        userId = loginResponse.userDetails.userId;

        // Persisting all three session fields lets the next onCreate skip the startup view and go
        // straight to the browser.
        AppPreferences.setBearerToken(this, authToken.accessToken);
        AppPreferences.setRefreshToken(this, authToken.refreshToken);
        AppPreferences.setAccountId(this, accountId);
        AppPreferences.setAccountDisplayName(this, accountName);
        AppPreferences.setUserId(this, userId);

        AuthSession authSession = AuthSessionHolder.getInstance();

        authSession.setAccount(accountId, accountName);
        authSession.setTokens(accountId, accountName);

        if (loginResponse.userDetails.credential.isTypeEmail()) {
            Analytics.setUserEmail(loginResponse.userDetails.credential.credentialId);
        }
        Analytics.setUserIdentifier(userId);
        Analytics.setString("account", accountId);
        Analytics.setString("accountDescription", accountName);

        // Terms are applied here only in the POST_AUTH stage; otherwise the checkTerms call in
        // onResume covers them.
        if (AppSettings.DefaultSettings.authStage == AppSettings.AuthStage.POST_AUTH) {
            safeTermsOfServiceSubscribe();
            mTermsOfServiceController.applyTermsOfService(loginResponse.userDetails);
        }

        // Clearing the flag makes the next registerClient upload device info again for the newly
        // signed-in user.
        InstallationId.setFlag(false);

        startDeviceBrowser();
    }

    // The refresh subscription is dropped first, so later completion or error from that stream no
    // longer reaches TokenObserver, which would call onSignOut again.
    private void onSignOut() {
        mTokenRefreshSubscription = RxUtils.unsubscribe(mTokenRefreshSubscription);
        mHubbyHelper.stop();
        DeviceEventStreamHolder.getEventStream().stop();
        DeviceEventStreamHolder.getEventStream().setAccountId(null);
        AppPreferences.clearSession(this);
        DrarinoClient.setToken(null);

        AuthSessionHolder.getInstance().clear();
        DeviceCollectionHolder.getDevices().reset();

        // Stops the front screen if it is not the browser, then the browser itself. stopController
        // tolerates null, so this works even when no browser exists.
        if (mDeviceBrowser != mActiveController && mActiveController != null) {
            stopController(mActiveController);
        }

        stopController(mDeviceBrowser);
        mDeviceBrowser = null;

        hideSpinner();
        hideNoNetworkView();
        showStartupView();
    }

    // Starting the controller already in front is ignored. The previous controller is only paused,
    // not stopped, so a screen such as the browser can later be brought back with onResume.
    private void startController(ScreenController controller) {
        if (mActiveController == controller) {
            Analytics.debug("Prevented Active controller from starting twice");
            return;
        }

        if (mActiveController != null) {
            mActiveController.onPause();
        }
        controller.start();
        mActiveController = controller;
    }

    // Clears whichever screen field matches, so the next menu selection builds a new instance.
    // Leaving settings re-applies the helper preference the user may have changed there.
    private void stopController(ScreenController controller) {
        if (controller != null) {
            controller.onPause();
            controller.stop();
        }

        if (mAccountPickerView == controller) {
            mAccountPickerView = null;
        }
        if (mRuleListView == controller) {
            mRuleListView = null;
        }

        if (mUserAccessView == controller) {
            mUserAccessView = null;
        }

        if (mSettingsView == controller) {
            mSettingsView = null;

            if (AppPreferences.isHubbyEnabled(this)) {
                startHubbyIfEnabled();
            } else {
                mHubbyHelper.stop();
            }
        }

        if (mActiveController == controller) {
            mActiveController = null;
        }
    }

    // The browser is created and started only once per session, but the stream connect runs on
    // every call, including after login and after a settings reset.
    private void startDeviceBrowser() {
        if (mDeviceBrowser == null) {
            if (AppSettings.DefaultSettings.cardLayout == AppSettings.CardLayout.CARDS) {
                mDeviceBrowser = createDeviceBrowserCardView();
            } else {
                mDeviceBrowser = createDeviceBrowserHexView();
            }

            startController(mDeviceBrowser);

            // Sets the menu layout for the new browser right away, before any layout-change event
            // arrives.
            this.onDeviceBrowserLayoutChange();
        }

        startDeviceStream();
    }

    private void startTermsOfServiceController() {
        safeTermsOfServiceSubscribe();

        startController(mTermsOfServiceController);
    }

    // Turns a push registration failure into an empty push id, so the device info upload and the
    // stream start still proceed.
    private static class JustEmptyString implements rx.functions.Func1<Throwable, Observable<? extends String>> {

        @Override
        public Observable<? extends String> call(Throwable throwable) {
            return Observable.just("");
        }

    }

    // Holds the context weakly. If the context is gone or no user id is stored, it emits a success
    // response without a network call, so the downstream stream start still runs. The suppression
    // flag is set only after the server returns a response.
    private static class MapPushIdToDeviceInfo implements rx.functions.Func1<String, Observable<Response<Void>>> {

        private WeakReference<Context> mContextRef;

        MapPushIdToDeviceInfo(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public Observable<Response<Void>> call(String pushId) {
            Context context = mContextRef.get();
            if (context != null) {
                DeviceInfoBody deviceInfo = new DeviceInfoBody(context, pushId, InstallationId.getUniqueId(context));
                deviceInfo.extendedData.app_version = "1.1.420";
                deviceInfo.extendedData.app_build_number = 420;
                deviceInfo.extendedData.app_identifier = "com.example.airconditioner";
                deviceInfo.extendedData.app_build_type = "delivery";
                String userId = AppPreferences.getUserId(context);
                if (userId != null && !userId.isEmpty()) {
                    return DrarinoClient.get().postDeviceInfo(AppPreferences.getUserId(context), deviceInfo).doOnNext(new rx.functions.Action1<Response<Void>>() {
                        @Override
                        public void call(Response<Void> voidK) {
                            // Suppress future device info uploads
                            InstallationId.setFlag(true);
                        }
                    });
                }
            }
            return Observable.just(Response.success((Void)null));
        }

    }

    // Emits one response, then the stream start chains on it. Device info is posted only while the
    // installation flag is unset; otherwise an immediate success is returned. The push id is
    // requested only on the first call in this instance and when Play Services is available; every
    // other call uses an empty id.
    private Observable<Response<Void>> registerClient() {
        Analytics.log("registerClient");
        Observable<String> gcmRegisteredObservable = null;

        if (!mHasRegisteredGCM) {
            mHasRegisteredGCM = true;

            if (GcmClient.checkPlayServices(this)) {
                gcmRegisteredObservable = GcmClient.getRegistrationId(getApplicationContext()).onErrorResumeNext(new JustEmptyString());
            }
        }

        if (gcmRegisteredObservable == null) {
            gcmRegisteredObservable = Observable.just("");
        }

        if (!InstallationId.getFlag()) {
            // The registration and upload run on the IO scheduler; startDeviceStream moves the
            // results back to the main thread.
            return gcmRegisteredObservable.flatMap(new MapPushIdToDeviceInfo(this)).subscribeOn(rx.schedulers.Schedulers.io());
        }

        return Observable.just(Response.success((Void)null));
    }

    private void startDeviceStream() {
        showSpinner();

        // concatMap starts the stream only after registerClient emits. The connect observer then
        // sees the stream's completion or error on the main thread.
        mDeviceEventStreamSubscription = registerClient().concatMap(new StartDeviceEventStreamFunc(this)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(mDeviceEventStreamConnectObserver);
    }

    // The first connect starts the stream with the session token, user id, platform name and
    // installation id. Later connects reuse those settings through reconnect.
    private static class StartDeviceEventStreamFunc extends RxUtils.WeakFunc<Response, Observable<Object>, MainActivity> {

        public StartDeviceEventStreamFunc(MainActivity activity) {
            super(activity);
        }

        @Override
        public Observable<Object> call(MainActivity activity, Response response) {
            DeviceEventStream eventStream = DeviceEventStreamHolder.getEventStream();
            if (!eventStream.hasStarted()) {
                return eventStream.start(AuthSessionHolder.getInstance().getAuthToken(), AppPreferences.getUserId(activity), "android", InstallationId.getUniqueId(activity));
            } else {
                return eventStream.reconnect();
            }
        }
    }

    // All three must hold: location permission, the preference, and the helper not already
    // running. This makes repeated calls after each connect harmless.
    private void startHubbyIfEnabled() {
        if (PermissionUtils.hasLocationPermission(this) &&
            AppPreferences.isHubbyEnabled(this) &&
            !mHubbyHelper.isRunning()){

            mHubbyHelper.start(this, AuthSessionHolder.getInstance().getAuthToken(), InstallationId.getUniqueId(this));
        }
    }

    // Applies only to the HEX layout, where mDeviceBrowser was built by
    // createDeviceBrowserHexView, so the cast holds and the browser must be non-null. The radial
    // menu is used unless the hex browser has fallen back to a list layout.
    private void onDeviceBrowserLayoutChange() {
        if (AppSettings.DefaultSettings.cardLayout == AppSettings.CardLayout.HEX) {
            MainMenuViewController.LayoutMode mode = MainMenuViewController.LayoutMode.RADIAL;
            if (((DeviceBrowserHexView)mDeviceBrowser).isHexLayoutUsingListLayout()) {
                mode = MainMenuViewController.LayoutMode.LINEAR;
            }
            mMainMenuController.setLayoutMode(mode);
        }

    }

    private ScreenController createDeviceBrowserHexView() {
        DeviceBrowserHexView deviceBrowser = DeviceBrowserHexView.newInstance(mMainContainer);
        deviceBrowser.getNexusTapObservable().subscribe(mNexusTapObserver);
        deviceBrowser.getLayoutChangeObservable().subscribe(mDeviceBrowserLayoutChangeOnNext);
        return deviceBrowser;
    }

    // Card browser events map to the same actions as the menu: its menu button opens the main menu
    // and its add button goes straight to device setup.
    private ScreenController createDeviceBrowserCardView() {
        DeviceBrowserCardView deviceBrowser = DeviceBrowserCardView.newInstance(mMainContainer);
        deviceBrowser.getEventObservable().subscribe(new rx.functions.Action1<DeviceBrowserCardView.Event>() {
            @Override
            public void call(DeviceBrowserCardView.Event event) {
                switch (event) {
                case ON_CLICK_MENU:
                    Analytics.debug("Got On Click Menu");
                    showMainMenu();
                    break;
                case ON_CLICK_ADD_DEVICE:
                    Analytics.debug("Got On Click Add Device");
                    onMenuSelect(R.id.action_add_device);
                    break;
                default:
                    //Do nothing
                }
            }
        });
        return deviceBrowser;
    }

    // Subscribes at most once per sign-in. initNetwork and onLogin both call this, and onSignOut
    // clears the field so the next login can subscribe again.
    private void safeSubscribeTokenRefresh() {
        if (mTokenRefreshSubscription == null) {
            mTokenRefreshSubscription = DrarinoClient.tokenRefreshObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new TokenObserver(this));
        }
    }

    // Ignored while offline, so the no-network view stays in front instead of a spinner.
    private void onConclaveStatusChange(ConclaveClient.Status status) {
        if (!isActiveNetworkConnectedOrConnecting()) {
            return;
        }
        
        switch(status) {
        // CONNECTING and CONNECTED both show the spinner and restart the 15-second timer. Example:
        // CONNECTING at 0s and CONNECTED at 2s cancel the first timer, and the check then runs at
        // 17s.
        case CONNECTING:
        case CONNECTED:
            showSpinner();

            // Hide the spinner after a delay if the stream is connected by then.
            if (mHideSpinnerRunnable != null) {
                mHideSpinnerRunnable.cancel();
            }
            mHideSpinnerRunnable = new HideSpinnerRunnable(this);
            mSpinnerView.postDelayed(mHideSpinnerRunnable, HIDE_SPINNER_TIMEOUT);
            break;

        case DISCONNECTING:
            showSpinner();
            break;

        case DISCONNECTED:
            break;
        }
    }

    // cancel() clears the weak reference rather than removing the runnable from the view's queue,
    // so a cancelled runnable still runs but does nothing. If the stream is not connected when it
    // runs, the spinner stays up.
    private static class HideSpinnerRunnable implements Runnable {

        WeakReference<MainActivity> mRef;

        HideSpinnerRunnable(MainActivity activity) {
            mRef = new WeakReference<>(activity);
        }

        void cancel() {
            mRef.clear();
        }

        @Override
        public void run() {
            MainActivity activity = mRef.get();
            if (activity != null) {
                DeviceEventStream eventStream = DeviceEventStreamHolder.getEventStream();
                if (eventStream.isConnected()) {
                    activity.hideSpinner();
                }
            }
        }
    }


    // Skipped while device setup is in front. A device with no Bluetooth adapter (null) goes
    // straight to the location check.
    public void ensureBluetoothEnabled() {

        if (mAddDeviceController.hasActiveView()) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null && !adapter.isEnabled()) {
            showBluetoothNeededView();
        } else {
            ensureLocationIsTurnedOn();
        }

    }

    // Only one instance is shown. Any event from the view dismisses it.
    private void showBluetoothNeededView() {

        if (mBluetoothNeededView == null) {
            mBluetoothNeededView = BluetoothNeededView.newInstance(mMainContainer);
            mBluetoothNeededView.start();

            mBluetoothNeededSubscription = mBluetoothNeededView.getObservable().subscribe(new rx.functions.Action1<BluetoothPresenter.Event>() {
                @Override
                public void call(BluetoothPresenter.Event event) {
                    hideBluetoothNeededView();
                }
            });
        }
    }

    // The location prompt follows the Bluetooth prompt, whether the view was closed by its own
    // event or by back.
    private void hideBluetoothNeededView() {
        if (mBluetoothNeededView != null) {
            mBluetoothNeededView.stop();
            mBluetoothNeededView = null;
        }
        mBluetoothNeededSubscription = RxUtils.unsubscribe(mBluetoothNeededSubscription);

        ensureLocationIsTurnedOn();
    }

    // An error resets the whole session through onSignOut, which also shows a fresh startup view.
    private static class StartupObserver extends RxUtils.ViewObserver<LoginResponse, MainActivity> {

        StartupObserver(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted(MainActivity activity) {
            activity.hideStartupView();
        }

        @Override
        public void onError(MainActivity activity, Throwable e) {
            activity.hideStartupView();
            activity.onSignOut();
        }

        @Override
        public void onNext(MainActivity activity, LoginResponse loginResponse) {
            activity.onLogin(loginResponse);
        }

    }

    private void hideStartupView() {
        if (mStartupView != null) {
            mStartupView.stop();
            mStartupView = null;
        }

        mStartupSubscription = RxUtils.unsubscribe(mStartupSubscription);
    }

    // Subscribed to the auth session's token subject only by the activity instance that created
    // the session in initNetwork.
    private static class AccountRegistryObserver extends RxUtils.WeakAction<String, MainActivity> {

        public AccountRegistryObserver(MainActivity activity) {
            super(activity);
        }

        @Override
        public void call(MainActivity activity, String accountId) {
            activity.onAccountChange(accountId);
        }
    }

    // Switches the stream to the new account. Devices and the stream sequence are reset before the
    // reconnect so no events from the old account remain.
    private void onAccountChange(String accountId) {
        showSpinner();
        DeviceCollectionHolder.getDevices().reset();

        mHubbyHelper.setAccountId(accountId);

        DeviceEventStream eventStream = DeviceEventStreamHolder.getEventStream();
        eventStream.stop();
        eventStream.resetSequence();
        eventStream.setAccountId(accountId);

        mDeviceEventStreamSubscription = eventStream.reconnect().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(mDeviceEventStreamConnectObserver);
    }

    // Each refreshed token pair is persisted, so the next launch restores it. The end or failure
    // of the refresh stream signs the user out.
    private static class TokenObserver extends RxUtils.ViewObserver<AccessToken, MainActivity> {
        public TokenObserver(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted(MainActivity activity) {
            activity.onSignOut();
        }

        @Override
        public void onError(MainActivity activity, Throwable e) {
            activity.onSignOut();
        }

        @Override
        public void onNext(MainActivity activity, AccessToken accessToken) {
            AppPreferences.setBearerToken(activity, accessToken.accessToken);
            AppPreferences.setRefreshToken(activity, accessToken.refreshToken);
        }
    }

    // Replaces any earlier subscription, so only one observer ever handles terms actions.
    private void safeTermsOfServiceSubscribe() {
        mTermsOfServiceSubscription = RxUtils.unsubscribe(mTermsOfServiceSubscription);
        mTermsOfServiceSubscription = mTermsOfServiceController.getActionSubject().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new TermsOfServiceObserver(this));
    }

    private static class TermsOfServiceObserver extends RxUtils.ViewObserver<TermsOfServiceController.TermsAction, MainActivity> {

        public TermsOfServiceObserver(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted(MainActivity activity) {

        }

        @Override
        public void onError(MainActivity activity, Throwable e) {

        }

        /**
         * CHECK_ACCEPT_NEEDED shows the terms screen, SIGNOUT asks the server to sign out, ACCEPT
         * returns to the browser. CHECK_OK returns to the browser only if the terms screen is
         * showing; otherwise it just stops listening.
         */
        @Override
        public void onNext(MainActivity activity, TermsOfServiceController.TermsAction action) {
            if (action.equals(TermsOfServiceController.TermsAction.CHECK_ACCEPT_NEEDED)) {
                activity.startTermsOfServiceController();

            } else if (action.equals(TermsOfServiceController.TermsAction.SIGNOUT)) {
                DrarinoClient.signOut(AppPreferences.getUserId(activity), InstallationId.getUniqueId(activity));

            } else if (action.equals(TermsOfServiceController.TermsAction.ACCEPT)) {
                activity.stopTermsOfService();

            } else if (action.equals(TermsOfServiceController.TermsAction.CHECK_OK)) {
                if (!activity.mTermsOfServiceController.hasActiveView()) {
                    activity.mTermsOfServiceSubscription  = RxUtils.unsubscribe(activity.mTermsOfServiceSubscription);
                } else {
                    activity.stopTermsOfService();
                }
            }
        }

    }

    // Returns to the browser, so mDeviceBrowser must exist. When the user has no devices and the
    // OOBE flag is still set, device setup opens as a posted UI-thread task.
    private void stopTermsOfService() {

        mTermsOfServiceSubscription = RxUtils.unsubscribe(mTermsOfServiceSubscription);

        if (mTermsOfServiceController.hasActiveView()) {
            mTermsOfServiceController.stop();
        }
        mActiveController = mDeviceBrowser;
        mActiveController.onResume();

        final boolean empty = (!DeviceCollectionHolder.getDevices().hasAnyUserDevices());
        if (empty && AppPreferences.isOobeDisplayed(this)) {
            Analytics.debug("Add Device");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onMenuSelect(R.id.action_add_device);
                }
            });
        } else {
            Analytics.debug("Don't Add Device " + empty + " Display: " + AppPreferences.isOobeDisplayed(this));
        }
    }

    private static class MenuSelectObservable extends RxUtils.ViewObserver<Integer, MainActivity> {

        MenuSelectObservable(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted(MainActivity activity) {
        }

        @Override
        public void onError(MainActivity activity, Throwable e) {
        }

        @Override
        public void onNext(MainActivity activity, Integer id) {
            activity.onMenuSelect(id);
        }

    }

    // The menu is dismissed before any screen starts. Each screen field holds one instance, so
    // reselecting a screen that is already open does nothing, except add device, which reuses its
    // controller and subscribes again.
    private void onMenuSelect(int id) {

        mMainMenuController.dismiss(true);

        switch (id) {
            case R.id.action_accounts:
                if (mAccountPickerView == null) {
                    mAccountPickerView = AccountPickerView.newInstance(mMainContainer);
                    startController(mAccountPickerView);

                    mAccountPickerSubscription = RxUtils.unsubscribe(mAccountPickerSubscription);
                    mAccountPickerSubscription = mAccountPickerView.getObservable().subscribe(new AccountPickerObserver(this));
                }

                break;

            case R.id.action_activity:
                // This field is cleared by onBackPressed, not by stopController, and only then can
                // the activity list be built again.
                if (mActivityListController == null) {
                    mActivityListController = ActivityListView.newInstance(mMainContainer);
                    startController(mActivityListController);
                }

                break;

            case R.id.action_add_device:
                mAddDeviceSubscription  = RxUtils.unsubscribe(mAddDeviceSubscription);
                startController(mAddDeviceController);

                // Completion of the setup result returns to the browser through
                // onAddDeviceComplete; emitted items are ignored.
                mAddDeviceSubscription = mAddDeviceController.getResultSubject().doOnCompleted(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        onAddDeviceComplete();
                    }
                }).subscribe();
                break;

            case R.id.action_automation:
                if (mRuleListView == null) {
                    mRuleListView = RuleListView.newInstance(mMainContainer);
                    startController(mRuleListView);
                }
                break;

            case R.id.action_settings:
                if (mSettingsView == null) {
                    mSettingsView = SettingsView.newInstance(mMainContainer);
                    mSettingsSubscription = RxUtils.unsubscribe(mSettingsSubscription);
                    mSettingsView.getObservable().subscribe(new RxUtils.ViewObserver<SettingsPresenter.SettingsEvent, MainActivity>(this) {
                        @Override
                        public void onCompleted(MainActivity activity) {
                            // Completion of the settings events is treated as pressing back, which
                            // stops the settings screen and applies its exit status.
                            activity.onBackPressed();
                        }

                        @Override
                        public void onError(MainActivity activity, Throwable e) {

                        }

                        @Override
                        public void onNext(MainActivity activity, SettingsPresenter.SettingsEvent event) {
                            switch (event) {
                            case ON_CHANGE_SESSION_TRACING:
                                activity.onChangeSessionTracing();
                                break;
                            default:
                                // Nothing
                            }
                        }
                    });

                    startController(mSettingsView);
                }
                break;

            case R.id.action_sharing:
                if (mUserAccessView == null) {
                    mUserAccessView = UserAccessView.newInstance(mMainContainer);
                    startController(mUserAccessView);
                }
                break;

            default:
                // Nothing
        }

    }

    // Restarts the stream only when the stored preference differs from its current setting. The
    // sequence is reset before the reconnect.
    private void onChangeSessionTracing() {
        DeviceEventStream eventStream = DeviceEventStreamHolder.getEventStream();
        final boolean sessionTracingEnabled = AppPreferences.isSessionTracingEnabled(this);
        if (eventStream.isSessionTracingEnabled() != sessionTracingEnabled) {
            showSpinner();
            eventStream.stop();
            eventStream.resetSequence();
            eventStream.setSessionTracing(sessionTracingEnabled);
            mDeviceEventStreamSubscription = eventStream.reconnect().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(mDeviceEventStreamConnectObserver);
        }
    }

    // CLASSIC shows the menu, with automation visible only when alerts are enabled. SETTINGS skips
    // the menu and opens settings directly. Any other style does nothing.
    private void showMainMenu() {

        if (AppSettings.DefaultSettings.menuStyle == AppSettings.MenuStyle.CLASSIC) {

            if (AppSettings.DefaultSettings.enableAlerts) {
                mMainMenuController.showItem(R.id.action_automation);
            } else {
                mMainMenuController.hideItem(R.id.action_automation);
            }

            mMainMenuController.showMenu();

        } else if (AppSettings.DefaultSettings.menuStyle == AppSettings.MenuStyle.SETTINGS) {

            onMenuSelect(R.id.action_settings);
        }


    }

    // Stops the picker and returns to the browser, which must exist. An error takes the same path
    // as completion.
    private void onAccountPickerComplete() {
        mAccountPickerSubscription = RxUtils.unsubscribe(mAccountPickerSubscription);
        if (mAccountPickerView != null) {
            mAccountPickerView.stop();
            mAccountPickerView = null;
        }

        mActiveController = mDeviceBrowser;
        mActiveController.onResume();
    }

    private void onAccountPickerEvent(AccountPickerView.Event event) {
        switch (event) {
        case ACCOUNT_NAME_CHANGE:
            if (mDeviceBrowser != null) {

            }
            break;
        default:
        }
    }

    private static class AccountPickerObserver extends RxUtils.ViewObserver<AccountPickerView.Event, MainActivity> {
        public AccountPickerObserver(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onCompleted(MainActivity activity) {
            activity.onAccountPickerComplete();
        }

        @Override
        public void onError(MainActivity activity, Throwable e) {
            activity.onAccountPickerComplete();
        }

        @Override
        public void onNext(MainActivity activity, AccountPickerView.Event event) {
            activity.onAccountPickerEvent(event);
        }
    }

    // Clearing the OOBE flag stops stopTermsOfService from opening device setup again
    // automatically.
    private void onAddDeviceComplete() {
        mAddDeviceSubscription  = RxUtils.unsubscribe(mAddDeviceSubscription);
        if (mAddDeviceController.hasActiveView()) {
            mAddDeviceController.stop();
        }

        AppPreferences.setOobeDisplayedFlag(this, false);

        mActiveController = mDeviceBrowser;
        mActiveController.onResume();

    }

    // Checked in priority order. While the spinner or no-network popup is showing, the app moves
    // to the background. Otherwise back closes the Bluetooth prompt, then the menu, then lets the
    // front screen handle it. A screen other than the browser is stopped in favour of the browser,
    // and if it was settings with a Reset exit status, the browser is rebuilt and its stream
    // restarted.
    @Override
    public void onBackPressed() {

        if ((mSpinnerView != null && mSpinnerView.isStarted()) || mNoNetworkView != null) {
            moveTaskToBack(true);
            return;
        }

        if (mBluetoothNeededView != null) {
            hideBluetoothNeededView();
            return;
        }

        if (mMainMenuController.isMenuVisible()) {
            mMainMenuController.dismiss(false);
            return;
        }

        if (mActivityListController != null) {
            mActivityListController = null;
        }

        // The exit status is read before stopController clears mSettingsView. It defaults to OK
        // when settings is not open.
        SettingsPresenter.SettingsExit settingsExit = SettingsPresenter.SettingsExit.OK;
        if (mSettingsView != null) {
            settingsExit = mSettingsView.getExitStatus();
        }

        if (mActiveController != null) {
            if (mActiveController.onBackPressed()) {
                return;
            }

            if (mActiveController != mDeviceBrowser && mDeviceBrowser != null) {
                stopController(mActiveController);
                mActiveController = mDeviceBrowser;
                switch(settingsExit) {
                case Reset:
                    mDeviceBrowser.stop();
                    mDeviceBrowser = null;
                    startDeviceBrowser();
                    break;
                default:
                    break;
                }

                mDeviceBrowser.onResume();
                return;
            }
        }

        // Send an onBackPressed to our children views.
        int childCount = mMainContainer.getChildCount();
        // Children are visited from top-most to bottom-most, and the first that consumes back
        // stops the walk.
        for (int i = childCount-1; i >= 0; i--) {
            View child = mMainContainer.getChildAt(i);
            if (child instanceof ScreenView) {
                ScreenView view = (ScreenView) child;
                if (view.onBackPressed()) {
                    return;
                }
            }
        }

        // Moves the task to the background instead of finishing, so the activity and its stream
        // state survive.
        moveTaskToBack(true);
    }

    // Creates the shared session, clients, event stream and device collection only when their
    // holders are empty; a recreated activity reuses them. The account registry and conclave
    // status subscriptions are made only by the instance that creates the objects. The snapshot
    // subscription is made by every instance.
    private void initNetwork() {
        String email = AppPreferences.getAccountId(this);
        String bearerToken = AppPreferences.getBearerToken(this);
        String refreshToken = AppPreferences.getRefreshToken(this);
        String accountName = AppPreferences.getAccountDisplayName(this);
        String userId = AppPreferences.getUserId(this);

        AuthSession authSession = AuthSessionHolder.getInstance();
        if (authSession == null) {
            authSession = new AuthSession();
            authSession.setAccount(email, accountName);
            authSession.updateAuthTokens(email, accountName);
            AuthSessionHolder.setInstance(authSession);

            mAccountRegistrySubscription = RxUtils.unsubscribe(mAccountRegistrySubscription);
            mAccountRegistrySubscription = authSession.getTokenSubject().subscribe(new AccountRegistryObserver(this));
        }

        // The service name is lower-cased, then chooses a preset base URL. A name starting with
        // http is used as the URL itself, and an unknown name falls back to the default.
        String serviceName = AppPreferences.getServiceName(this).toLowerCase();

        String url = "https://api.cloud.example";
        if (serviceName.equals("trial")) {
            url = "https://api.trial.cloud.example";
        } else if (serviceName.equals("dev")) {
            url = "https://api.dev.cloud.example";
        } else if (serviceName.equals("prod-jp")) {
            url = "https://api.cloud-jp.example";
        } else if (serviceName.startsWith("http")) {
            url = serviceName;
        }

        Analytics.setUserEmail(AppPreferences.getAccountName(this));
        Analytics.setUserIdentifier(userId);
        Analytics.setString("account", email);
        Analytics.setString("service", serviceName);

        AccountServiceProvider.initialize(this);
        // The second client is initialized only for the ASSURELINK provider. Its base URL follows
        // the same rule: a service name starting with http overrides it.
        if (AccountServiceProvider.getServiceType() == AppSettings.CloudProvider.ASSURELINK) {

            String oauthUrl = serviceName.startsWith("http") ? serviceName : "https://auth.cloud.example";
            String clientId = "YOUR_CLIENT_ID";
            if (serviceName.equals("dev")) {
                oauthUrl = "https://auth.dev.cloud.example";
                clientId = "YOUR_DEV_CLIENT_ID";
            }
            KenmoreClient.init(serviceName.startsWith("http") ? serviceName : "https://appliance.example", oauthUrl, clientId, BuildConfig.RETROFIT_LOG_LEVEL, 60);
        }
        DrarinoClient.init(url, BuildConfig.RETROFIT_LOG_LEVEL, 60);

        safeSubscribeTokenRefresh();

        // The token is restored only when both stored values are non-empty. Otherwise the client
        // stays without a token until onLogin.
        if (bearerToken.length() > 0 && refreshToken.length() > 0) {
            AccessToken accessToken = new AccessToken(bearerToken, refreshToken);
            DrarinoClient.setToken(accessToken);
        }

        ConclaveAccessManager conclaveAccessManager;
        // On first creation the stream gets a new access manager and the stored session tracing
        // preference, and its status changes start driving the spinner. On reuse, its existing
        // access manager is taken.
        if (DeviceEventStreamHolder.getEventStream() == null) {
            conclaveAccessManager = new ConclaveAccessManager(DrarinoClient.get());
            DeviceEventStream eventStream = new DeviceEventStream(conclaveAccessManager);

            eventStream.setSessionTracing(AppPreferences.isSessionTracingEnabled(this));

            DeviceEventStreamHolder.setEventStream(eventStream);

            mConclaveStatusSubscription = eventStream.observeConclaveStatus().onBackpressureBuffer().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<ConclaveClient.Status>() {
                @Override
                public void call(ConclaveClient.Status status) {
                    onConclaveStatusChange(status);
                }
            });

        } else {
            conclaveAccessManager = DeviceEventStreamHolder.getEventStream().getConclaveAccessManager();
        }

        // Each activity instance gets a new helper that shares the stream's access manager.
        mHubbyHelper = new HubbyHelper(conclaveAccessManager, DrarinoClient.get(), BuildUtils.isUnknownManufacturer());

        // The device collection is created and started only once, tied to the shared stream. Image
        // size follows the screen density, and the profile locale follows the default locale.
        if (DeviceCollectionHolder.getDevices() == null) {
            String locale = Locale.getDefault().toString();
            DrarinoClientAPI.ImageSize imageSize = DrarinoClientAPI.ImageSize.fromDisplayDensity(DisplayUtils2.getDensity(this));
            DeviceProfileCollection profiles = new DeviceProfileCollection(DrarinoClient.get(), imageSize, locale);
            mDeviceCollection = new DeviceCollection(DeviceEventStreamHolder.getEventStream(), profiles);
            mDeviceCollection.start();
            DeviceCollectionHolder.setDevices(mDeviceCollection);

            DeviceModel.init();

        } else {
            mDeviceCollection = DeviceCollectionHolder.getDevices();
        }

        // Every instance subscribes to snapshots, so the first snapshot after launch or recreation
        // hides the spinner.
        mSnapshotSubscription = DeviceCollectionHolder.getDevices().observeSnapshots().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SnapshotOnNext(this));

        ImageLoaderSetup.initialize(this);

    }

}
