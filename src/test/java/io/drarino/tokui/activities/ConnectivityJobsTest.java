package io.drarino.tokui.activities;

import static io.drarino.tokui.AppHarness.click;
import static io.drarino.tokui.AppHarness.find;
import static io.drarino.tokui.AppHarness.popup;
import static io.drarino.tokui.AppHarness.root;
import static io.drarino.tokui.AppHarness.settle;
import static io.drarino.tokui.AppHarness.settleUntil;
import static io.drarino.tokui.AppHarness.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.kenmore.airconditioner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import io.drarino.tokui.AppHarness;
import io.drarino.tokui.views.BluetoothNeededView;
import io.drarino.tokui.views.NoNetworkView;
import standin.cloud.StandInCloud;

/**
 * The screens the host's state brings up over the signed-in app: no network (the system's
 * connectivity broadcast, received by the app's ConnectivityReceiver) and Bluetooth needed (a
 * device unavailable while the Bluetooth adapter is off).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInCloud cloud;

    @Before
    public void setUp() throws IOException {
        cloud = AppHarness.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void losingTheNetworkShowsTheNoNetworkScreenUntilTheNetworkIsBack() {
        View root = signIn();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so that the same network can be made active again later, which is what brings the
        // app back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network info the app sees no network; the broadcast makes its receiver
        // look again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(settleUntil(() -> noNetworkView() != null, 3000));
        assertFalse(noNetworkView().findViewById(R.id.no_network_retry_button).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The popup goes only after a second broadcast reports the restored network; settleUntil
        // gives false if it is still up after 3000 ms.
        assertTrue(settleUntil(() -> noNetworkView() == null, 3000));
        assertTrue(texts(root).contains("Bedroom AC"));
    }

    @Test
    public void aNetworkBackBeforeTheNoNetworkScreenShowsLeavesTheDevices() {
        View root = signIn();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // Two changes queued; the network is back by the time the second one is handled.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        app.sendBroadcast(change);
        // Runs one main-looper task for each receiver registered for the intent, so the first
        // change is handled while no network is active and the second waits until the network is
        // restored below.
        for (int i = shadowOf(app).getReceiversForIntent(change).size(); i > 0; i--) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Settling runs the queued second change with the network back, so no popup may be left
        // over from the first.
        settle(1000);
        assertNull(noNetworkView());
        assertTrue(texts(root).contains("Bedroom AC"));
    }

    @Test
    public void anUnavailableDeviceWithBluetoothOffAsksForBluetoothUntilItIsTurnedOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is off and the seeded device offline before sign-in, so the device is
        // already unavailable when the browser first loads.
        shadowOf(adapter).setEnabled(false);
        cloud.state().devices.goOffline(cloud.state().devices.get(StandInCloud.SEEDED_DEVICE_ID));
        View root = signIn();

        assertTrue(settleUntil(() -> find(root, BluetoothNeededView.class) != null, 5000));
        // The tap should switch the shadowed adapter on, which the last assertion checks, and the
        // Bluetooth view should then leave the screen.
        click(find(root, BluetoothNeededView.class), R.id.button_turn_on_bluetooth);

        assertTrue(settleUntil(() -> find(root, BluetoothNeededView.class) == null, 3000));
        assertTrue(adapter.isEnabled());
    }

    /** Signs in as the seeded user through the gate; the device browser shows. */
    private View signIn() {
        MainActivity activity = AppHarness.launch();
        View root = root(activity);
        AppHarness.signIn(activity, StandInCloud.SEEDED_EMAIL, StandInCloud.SEEDED_PASSWORD);
        // The same root view is polled for up to 10000 ms, until the browser shows the seeded
        // device's name.
        assertTrue(settleUntil(() -> texts(root).contains("Bedroom AC"), 10000));
        return root;
    }

    private static NoNetworkView noNetworkView() {
        // Null when no popup is up; a popup showing any other content also gives null below.
        View content = (popup() != null) ? popup().getContentView() : null;
        return (content instanceof NoNetworkView) ? (NoNetworkView) content : null;
    }
}
