package io.drarino.tokui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;



import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.DeviceEventStreamHolder;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.prefs.AppPreferences;
import standin.cloud.CloudState;
import standin.cloud.StandInCloud;
import standin.hubby.ShadowHubby;

/**
 * The app as a test runs it: the stand-in cloud on a free port, the app pointed at it by
 * pref_service_name and signed in as the seeded user (owner of the account Home), MainActivity
 * built by Robolectric as the host builds it (AppHarness), and the user's ways of acting on the
 * screen. The host grants location and camera and has Bluetooth off; the hub library is the
 * stand-in standin.hubby.ShadowHubby.
 */
public class SignedInApp {
    public static final String ACCOUNT_ID = "account-home";
    public static final String USER_ID = "user-demo";

    public final StandInCloud cloud;
    public final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts the cloud and readies the host and the app's stored sign-in. */
    public SignedInApp() throws IOException {
        ShadowHubby.reset();
        cloud = AppHarness.startCloud();

        CloudState.Grant grant = cloud.state().issueGrant(USER_ID);
        AppPreferences.setAccountId(app, ACCOUNT_ID);
        AppPreferences.setUserId(app, USER_ID);
        AppPreferences.setBearerToken(app, grant.accessToken);
        AppPreferences.setRefreshToken(app, grant.refreshToken);
        AppPreferences.setAccountName(app, StandInCloud.SEEDED_EMAIL);
        AppPreferences.setOobeDisplayed(app, false);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    }

    /** MainActivity, signed in, once its device browser is on screen. */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("the device browser", () -> onScreen(activity.findViewById(com.kenmore.airconditioner.R.id.right_menu_image_button)));
        return activity;
    }

    public MainActivity activity() {
        return activity;
    }

    /** Closes the app and the cloud, and forgets the app's process-wide state. */
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (DeviceEventStreamHolder.getEventStream() != null) {
            DeviceEventStreamHolder.getEventStream().stop();
        }
        DeviceEventStreamHolder.setEventStream(null);
        DeviceCollectionHolder.setDevices(null);
        AuthSessionHolder.setInstance(null);
        DrarinoClient.setToken(null);
        cloud.stop();
    }

    // ---- acting as the user ----

    public void click(View root, int id) {
        click(root.findViewById(id));
    }

    /**
     * One click, then the screen runs a few frames: clicks are debounced until a message after the
     * next frame lets them through again.
     */
    public void click(View view) {
        assertNotNull(view);
        view.performClick();
        for (int i = 0; i < 5; i++) {
            idle();
        }
    }

    public void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.setText(text);
    }

    public <T extends View> T waitForView(String what, Class<T> type) {
        List<T> found = new ArrayList<>();
        waitFor(what, () -> {
            T view = findView(type);
            if (onScreen(view)) {
                found.add(view);
                return true;
            }
            return false;
        });
        return found.get(0);
    }

    public View waitForViewWithId(String what, int id) {
        waitFor(what, () -> onScreen(activity.findViewById(id)));
        return activity.findViewById(id);
    }

    /** Shown, in the window and laid out, so that it takes clicks as the user's. */
    public static boolean onScreen(View view) {
        return view != null && view.isShown() && view.isAttachedToWindow() && view.getWidth() > 0;
    }

    /** The top-most shown view of the type in the window, or null. */
    public <T extends View> T findView(Class<T> type) {
        return AppHarness.find(activity.getWindow().getDecorView(), type);
    }

    /** Lets the screen run for 10 ms, and the services it starts. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AppHarness.runStartedServices();
    }

    /** Runs the screen until the condition holds; the cloud and the hub answer on other threads. */
    public void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what + "; the screen shows:\n"
                        + (activity != null ? describe(activity.getWindow().getDecorView(), "") : "(no activity)"));
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The shown views, one a line, for a failure message. */
    private static String describe(View view, String indent) {
        if (!view.isShown()) {
            return "";
        }
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                out.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
