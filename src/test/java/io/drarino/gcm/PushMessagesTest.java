/*
 * Tests push messaging under Robolectric with a signed-in app. One test launches MainActivity,
 * waits until the cloud user holds an entry for this installation, and checks that the saved
 * registration id equals that entry's pushId and that its platform is ANDROID. The other grants
 * the send permission, broadcasts an incoming message, and checks that exactly one notification
 * shows the expected title and text and opens MainActivity. setUp gives each test a fresh
 * SignedInApp, and tearDown closes it.
 */
package io.drarino.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.kenmore.airconditioner.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.drarino.tokui.activities.MainActivity;
import io.drarino.tokui.activities.SignedInApp;
import io.drarino.tokui.util.InstallationId;
import standin.cloud.CloudState;

/**
 * Push messages: the app registers through the GCM stand-in and sends its registration id to the
 * cloud with its device info; a message the push service delivers reaches the user as a
 * notification (GCMBroadcastReceiver hands it to GCMIntentService).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * The broadcast names this as the permission a receiver must hold, so the test grants it to
     * the app before sending.
     */
    private static final String GCM_SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";

    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        // A new app per test keeps cloud state and notifications from one test out of the next.
        app = new SignedInApp();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theRegistrationIdReachesTheCloudWithTheDeviceInfo() {
        MainActivity activity = app.launch();
        String installationId = InstallationId.getUniqueId(activity);
        CloudState.User user = app.cloud.state().getUser(SignedInApp.USER_ID);
        // Registration runs asynchronously, so this polls until the entry exists; reading it any
        // earlier could find nothing.
        app.waitFor("the device info in the cloud", () -> user.installations.containsKey(installationId));

        JsonNode info = user.installations.get(installationId);
        // The empty default turns a missing id into a failed assertion below rather than a null.
        String registrationId = activity.getSharedPreferences("pref_gcm_client", Context.MODE_PRIVATE)
                .getString("registration_id", "");
        assertFalse(registrationId.isEmpty());
        assertEquals(registrationId, info.path("pushId").asText());
        assertEquals("ANDROID", info.path("platform").asText());
    }

    @Test
    public void aPushMessageReachesTheNotification() {
        // The push service delivers the message to the app's receiver...
        shadowOf(app.app).grantPermissions(GCM_SEND_PERMISSION);
        Intent message = new Intent(GCM_RECEIVE).setPackage(app.app.getPackageName())
                .putExtra("message", "Bedroom AC turned on");
        // ...which hands it to the app's service, run as the host runs it.
        app.app.sendOrderedBroadcast(message, GCM_SEND_PERMISSION);
        // Runs the queued work so the receiver and service handle the broadcast before the checks.
        SignedInApp.idle();

        NotificationManager manager = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one, so the message was not posted twice.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(app.app.getString(R.string.notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bedroom AC turned on", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The counter is read through the class, so it is static and may keep counts from earlier
        // tests; hence at least one.
        assertTrue(GCMIntentService.notificationCount >= 1);
    }
}
