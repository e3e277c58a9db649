package io.drarino.tokui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.daltalix.hubby.WifiSSIDEntry;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.views.BluetoothNeededView;
import io.drarino.tokui.views.CodeScannerView;
import io.drarino.tokui.views.NameDeviceView;
import io.drarino.tokui.views.WifiConnectGenericView;
import io.drarino.tokui.views.WifiNetworkListView;
import io.drarino.tokui.views.WifiPasswordView;
import standin.cloud.CloudDevices;
import standin.cloud.StandInCloud;
import standin.hubby.ShadowHubby;

/**
 * Adding a device by its code, setting up its Wi-Fi over the hub, and turning Bluetooth on for a
 * device out of reach, through MainActivity's own screens and presenters, against the stand-in cloud
 * and the stand-in hub library (standin.hubby.ShadowHubby), with Robolectric's Bluetooth adapter
 * as the host's.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupFlowsTest {
    /**
     * The cloud id that the assertions expect for the device added by SEEDED_NEW_DEVICE_CODE;
     * device() and the hub's joinedNetwork look it up.
     */
    private static final String NEW_DEVICE_ID = "ac-2";

    private SignedInApp app;
    /**
     * Set by each test or by openWifiList before enterDeviceCode, which finds its buttons in this
     * activity's view tree.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new harness per test, so the cloud and device state of one test never reaches the
        // next.
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        // Paired with setUp so each test releases the app it launched.
        app.close();
    }

    @Test
    public void typingANewDevicesCodeAssociatesItWithTheAccount() {
        activity = app.launch();
        enterDeviceCode(StandInCloud.SEEDED_NEW_DEVICE_CODE);

        NameDeviceView nameView = app.waitForView("the naming screen", NameDeviceView.class);
        // Association is checked in both places: the cloud's record carries the account, and the
        // SDK's local collection holds the new device.
        assertEquals(SignedInApp.ACCOUNT_ID, device().accountId);
        assertNotNull(DeviceCollectionHolder.getDevices().getModel(NEW_DEVICE_ID));

        app.type(nameView, R.id.name_device_edit_text, "Study AC");
        app.click(nameView, R.id.name_device_set_button);
        // The rename reaches the cloud after the click returns, so the cloud record is polled
        // rather than asserted at once.
        app.waitFor("the new name in the cloud", () -> "Study AC".equals(device().name));
    }

    @Test
    public void aCodeEnteredAfterCancellingAPendingAssociationIsAssociated() {
        activity = app.launch();
        // The cloud answers the first code only after the user has left the scanner.
        synchronized (app.cloud.state()) {
            // The scanner is closed inside the same block as the code entry, so it is gone before
            // the cloud's association answer can be handled.
            enterDeviceCode(StandInCloud.SEEDED_NEW_DEVICE_CODE);
            app.click(app.findView(CodeScannerView.class), R.id.left_menu_button);
        }
        // Both parts are needed: the scanner must be closed and the late association must have
        // landed in the cloud.
        app.waitFor("the scanner closed", () -> app.findView(CodeScannerView.class) == null
                && SignedInApp.ACCOUNT_ID.equals(device().accountId));
        // Lets the app finish its work on the cancelled request before the device is freed again.
        AppHarness.settle(500);
        // Disassociating makes the same code usable again; the test fails if the second entry does
        // not reach the naming screen.
        app.cloud.state().devices.disassociate(device());

        enterDeviceCode(StandInCloud.SEEDED_NEW_DEVICE_CODE);
        app.waitForView("the naming screen", NameDeviceView.class);
    }

    @Test
    public void wifiSetupOverTheHubConnectsTheDevice() {
        WifiNetworkListView list = openWifiList();
        // The app runs the hub for its account once the device stream is up.
        app.waitFor("the hub", ShadowHubby::isStarted);
        // The first account the hub was started for must be the signed-in one.
        assertEquals(SignedInApp.ACCOUNT_ID, ShadowHubby.accountIds().get(0));

        WifiPasswordView password = pickNetwork(list, ShadowHubby.HOME_SSID);
        app.type(password, R.id.wifi_password, ShadowHubby.HOME_PASSWORD);
        app.click(password, R.id.wifi_password_connect_button);

        WifiConnectGenericView connect = app.waitForView("the connect screen", WifiConnectGenericView.class);
        // The expected text comes from the app's own string resource, so the check follows
        // whatever that resource says.
        String connected = activity.getString(R.string.wifi_your_device_is_now_connected);
        app.waitFor("the connected message", () -> AppHarness.texts(connect).contains(connected));
        assertEquals(View.VISIBLE, connect.findViewById(R.id.next_button).getVisibility());

        assertEquals(ShadowHubby.HOME_SSID, ShadowHubby.joinedNetwork(NEW_DEVICE_ID));
        assertTrue(device().available);
        assertEquals(ShadowHubby.HOME_SSID, device().wifiSsid);
        assertEquals(CloudDevices.SETUP_COMPLETE, device().setupState);

        app.click(connect, R.id.next_button);
        // The end of the setup shows as the Wi-Fi list leaving the view tree.
        app.waitFor("the end of the setup", () -> app.findView(WifiNetworkListView.class) == null);
    }

    @Test
    public void aWrongWifiPasswordShowsThePasswordError() {
        WifiNetworkListView list = openWifiList();

        WifiPasswordView password = pickNetwork(list, ShadowHubby.HOME_SSID);
        // Any password other than HOME_PASSWORD fails authentication.
        app.type(password, R.id.wifi_password, "not-the-password");
        app.click(password, R.id.wifi_password_connect_button);

        WifiConnectGenericView connect = app.waitForView("the connect screen", WifiConnectGenericView.class);
        String error = activity.getString(R.string.wifi_unable_to_authenticate);
        app.waitFor("the password error", () -> AppHarness.texts(connect).contains(error));
        assertEquals(View.VISIBLE, connect.findViewById(R.id.try_again_button).getVisibility());
        // After the failure nothing was joined and the device stays unavailable in the cloud.
        assertNull(ShadowHubby.joinedNetwork(NEW_DEVICE_ID));
        assertFalse(device().available);

        // Try again asks for the same network's password again.
        app.click(connect, R.id.try_again_button);
        app.waitFor("the password screen again", password::isActive);
        // The password view's title shows the SSID it asks for, so this confirms the same network
        // is asked for again.
        assertEquals(ShadowHubby.HOME_SSID, ((TextView) password.findViewById(R.id.screen_title_text)).getText().toString());
    }

    @Test
    public void anUnreachableDeviceAsksToTurnBluetoothOn() {
        CloudDevices devices = app.cloud.state().devices;
        // The seeded device is taken offline before launch, so the Bluetooth prompt comes up on
        // startup with no user action.
        devices.goOffline(devices.get(StandInCloud.SEEDED_DEVICE_ID));
        activity = app.launch();

        BluetoothNeededView prompt = app.waitForView("the Bluetooth prompt", BluetoothNeededView.class);
        app.click(prompt, R.id.button_turn_on_bluetooth);
        // Robolectric's adapter reports enabled as soon as the button's click has run.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        app.waitFor("the prompt to close", () -> app.findView(BluetoothNeededView.class) == null);
    }

    // ---- the way there ----

    private CloudDevices.Device device() {
        // Reads the cloud state on every call, so polling lambdas see each update.
        return app.cloud.state().devices.get(NEW_DEVICE_ID);
    }

    private void enterDeviceCode(String code) {
        // The right menu button opens the add-device choices; associate_open then leads to the
        // field for typing a code.
        app.click(activity.findViewById(R.id.right_menu_image_button));
        app.click(app.waitForViewWithId("the code scanner", R.id.associate_open));
        EditText field = (EditText) app.waitForViewWithId("the enter-code screen", R.id.associationid_field);
        field.setText(code);
        app.click(activity.findViewById(R.id.associate_continue));
    }

    /**
     * Adds the new device by its code, skips naming, turns Bluetooth on when asked, and waits for
     * the device's networks.
     */
    private WifiNetworkListView openWifiList() {
        activity = app.launch();
        enterDeviceCode(StandInCloud.SEEDED_NEW_DEVICE_CODE);
        NameDeviceView nameView = app.waitForView("the naming screen", NameDeviceView.class);
        app.click(nameView, R.id.name_device_skip_button);

        WifiNetworkListView list = app.waitForView("the Wi-Fi list", WifiNetworkListView.class);
        // Both screens are awaited; Bluetooth must be turned on through the prompt before the
        // networks are waited for.
        BluetoothNeededView bluetooth = app.waitForView("the Bluetooth prompt", BluetoothNeededView.class);
        app.click(bluetooth, R.id.button_turn_on_bluetooth);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        ListView networks = list.findViewById(R.id.network_list);
        app.waitFor("the networks", () -> networks.getAdapter() != null
                && networks.getAdapter().getCount() == ShadowHubby.networks().size() && SignedInApp.onScreen(networks)
                && app.findView(BluetoothNeededView.class) == null);
        return list;
    }

    private WifiPasswordView pickNetwork(WifiNetworkListView list, String ssid) {
        ListView networks = list.findViewById(R.id.network_list);
        // -1 stands for not found; if an SSID is listed twice, the loop keeps the last match.
        int position = -1;
        for (int i = 0; i < networks.getAdapter().getCount(); i++) {
            if (ssid.equals(((WifiSSIDEntry) networks.getAdapter().getItem(i)).getSSID())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // The row view is built from the adapter, and the position is passed as both position and
        // id.
        networks.performItemClick(networks.getAdapter().getView(position, null, networks), position, position);
        // Runs pending main-thread work so the password view is already active when it is checked.
        SignedInApp.idle();
        WifiPasswordView password = list.findViewById(R.id.wifi_password_view);
        assertTrue(password.isActive());
        return password;
    }
}
