/*
 * Checks the settings sheet as MainActivity shows it from the device browser. setUp starts the
 * cloud, grants location and camera, launches the activity and signs in with the seeded
 * credentials, then waits until "Bedroom AC" shows, so each test starts from the device browser.
 * Each test opens settings through openSettings and checks the screen, the intent started, the
 * stored preferences and the cloud's state.
 */
package io.drarino.tokui.activities;

import static io.drarino.tokui.AppHarness.click;
import static io.drarino.tokui.AppHarness.find;
import static io.drarino.tokui.AppHarness.root;
import static io.drarino.tokui.AppHarness.settleUntil;
import static io.drarino.tokui.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.kenmore.airconditioner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.views.DeviceBrowserCardView;
import io.drarino.tokui.views.SettingsView;
import io.drarino.tokui.views.StartupView;
import standin.cloud.CloudState;
import standin.cloud.StandInCloud;
import standin.hubby.ShadowHubby;

/**
 * Settings, reached as the app wires it (menuStyle SETTINGS: the device browser's menu button opens
 * it): the version and account shown, the terms link, closing it, and signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private StandInCloud cloud;
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() throws IOException {
        cloud = AppHarness.startCloud();
        // The permissions are granted before the activity is built in the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        activity = AppHarness.launch();
        root = root(activity);
        AppHarness.signIn(activity, StandInCloud.SEEDED_EMAIL, StandInCloud.SEEDED_PASSWORD);
        // settleUntil returns false once its 10-second limit passes, and assertTrue turns that
        // into a failure.
        assertTrue(settleUntil(() -> texts(root).contains("Bedroom AC"), 10000));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void settingsShowTheVersionAndAccountOpenTheTermsAndCloseBackToTheDevices() {
        SettingsView settings = openSettings();
        // The sheet should show the version text and the signed-in account's email.
        assertTrue(texts(settings).contains("1.1.420"));
        assertTrue(texts(settings).contains(StandInCloud.SEEDED_EMAIL));

        AppHarness.pass(1000); // the sheet takes no link taps in its first second
        click(settings, R.id.settings_tos_button);
        // The tap on the terms button should have started a VIEW intent for the terms address.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.appliances.example/terms-of-use", opened.getDataString());

        click(settings, R.id.settings_close_button);
        // Waits until the settings view is gone, then checks that the device browser is still in
        // the window.
        assertTrue(settleUntil(() -> find(root, SettingsView.class) == null, 5000));
        assertNotNull(find(root, DeviceBrowserCardView.class));
    }

    @Test
    public void signingOutEndsTheSessionInTheCloudAndHereAndReturnsToTheGate() {
        // The access token is read before signing out so the cloud's grant for it can be checked
        // afterwards.
        String accessToken = AppPreferences.getBearerToken(activity);
        CloudState.User user = cloud.state().findUserByEmail(StandInCloud.SEEDED_EMAIL);
        // The installation is registered after sign-in, on its own.
        assertTrue(settleUntil(() -> user.installations.size() == 1 && ShadowHubby.isStarted(), 5000));

        click(openSettings(), R.id.sign_out_button);

        assertTrue(settleUntil(() -> find(root, StartupView.class) != null, 5000));
        // Runs 20 seconds of the app's time after the gate appears, so the spinner check sees the
        // screen after that delay.
        AppHarness.pass(20000);
        assertFalse("a spinner covers the gate", AppHarness.spinnerShows());
        assertFalse(ShadowHubby.isStarted());
        // assertFalse on settleUntil means the hub did not start again at any point in the 2
        // seconds after the app came back.
        AppHarness.leaveAndComeBack();
        assertFalse("the hub started again after sign-out", settleUntil(ShadowHubby::isStarted, 2000));
        assertTrue(root.findViewById(R.id.gate_login_button).isShown());
        assertNull(find(root, DeviceBrowserCardView.class));
        // Sign-out should clear the local session: the stored token and account id become empty
        // strings, and the client's token becomes null.
        assertEquals("", AppPreferences.getBearerToken(activity));
        assertEquals("", AppPreferences.getAccountId(activity));
        assertNull(DrarinoClient.getToken());
        // In the cloud, the grant for the old token is gone and the user's installation is
        // removed.
        assertTrue(settleUntil(() -> cloud.state().grantByAccessToken(accessToken) == null, 5000));
        assertTrue(user.installations.isEmpty());
    }

    /** Taps the device browser's menu button. */
    private SettingsView openSettings() {
        // find returns null when no settings view appeared, which the assertNotNull below reports.
        click(find(root, DeviceBrowserCardView.class), R.id.left_menu_image_button);
        SettingsView settings = find(root, SettingsView.class);
        assertNotNull(settings);
        return settings;
    }
}
