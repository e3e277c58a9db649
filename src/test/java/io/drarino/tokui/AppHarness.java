package io.drarino.tokui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kenmore.airconditioner.R;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import io.daltalix.hubby.Hubby;
import io.daltalix.hubby.internal.BlueToothAdapter;
import io.daltalix.hubby.internal.BluetoothLeService;
import io.drarino.client.kenmore.KenmoreClient;
import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.DeviceEventStreamHolder;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.tokui.activities.MainActivity;
import io.drarino.tokui.util.ImageLoaderSetup;
import io.drarino.tokui.util.InstallationId;
import io.drarino.tokui.views.SpinnerView;
import standin.cloud.StandInCloud;

/**
 * Runs the app as the host does (TokuiApplication + MainActivity) against a stand-in cloud, and acts
 * on it as a user would. Shared by the start (AppRun) and the tests.
 */
public class AppHarness {
    private static ActivityController<MainActivity> controller;

    /**
     * Starts a stand-in cloud on a free port and points the app at it through its own setting. The
     * process-wide sessions (the app's and the account service's), device collection and event
     * stream of an earlier run are let go, so the app builds them anew against this cloud, as a new
     * process would.
     */
    public static StandInCloud startCloud() throws IOException {
        startsAsANewProcess();
        if (DeviceEventStreamHolder.getEventStream() != null) {
            DeviceEventStreamHolder.getEventStream().stop();
        }
        DeviceEventStreamHolder.setEventStream(null);
        DeviceCollectionHolder.setDevices(null);
        AuthSessionHolder.setInstance(null);
        DrarinoClient.setToken(null);
        KenmoreClient.setSession(null, null);

        StandInCloud cloud = new StandInCloud();
        cloud.start(0);
        useCloud(cloud.getUrl());
        return cloud;
    }

    /**
     * Robolectric gives each test a new application but keeps the classes' static state: what a
     * new process of the app starts without is cleared (the device info upload flag, the image
     * loader, the hub library's instance, and ButterKnife's click debouncing, which a click ends
     * with a post that a finished test never runs).
     */
    private static void startsAsANewProcess() {
        InstallationId.setFlag(false);
        setStatic(ImageLoaderSetup.class, "initialized", false);
        setStatic(Picasso.class, "singleton", null);
        setStatic(Hubby.class, "sMe", null);
        setStatic(Hubby.class, "sStarted", false);
        setStatic(BlueToothAdapter.class, "sInstance", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't reset " + type.getName() + "." + name, e);
        }
    }

    /** Readies the host and points the app at the cloud through its own setting. */
    public static void useCloud(String url) {
        host();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .clear()
                .putString("pref_service_name", url)
                .commit();
    }

    /**
     * The host's part, as a phone does it: it binds the app's bound service (the hub library's
     * BluetoothLeService), runs the services the app starts (settle), and moves the frame clock
     * only with the app's clock, so endless animations (the Wi-Fi beacons) don't keep the main
     * looper busy.
     */
    private static void host() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(BluetoothLeService.class).onBind(new Intent(app, BluetoothLeService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), binder);
    }

    /**
     * Runs the services the app started (IntentServices, such as the address lookup) as the host
     * does; Robolectric lists the bound ones there too, which host() has bound.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> service;
            try {
                service = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
            }
        }
    }

    public static MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1500);
        return controller.get();
    }

    /**
     * The user answers the app's permission prompt, if it shows: OK on the app's explanation, then,
     * on the system's prompt (which pauses the app), allows the permissions named in allowed
     * ("location", "camera") and denies the others.
     */
    public static void answerPermissionPrompt(MainActivity activity, String allowed) {
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        if (explanation == null || !explanation.isShowing()) {
            return;
        }
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        controller.pause();
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            String word = asked[i].endsWith("LOCATION") ? "location" : asked[i].endsWith("CAMERA") ? "camera" : asked[i];
            if (allowed.contains(word)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        controller.resume();
        settle(300);
    }

    /** From the gate: dismisses the first-run notice if shown, taps Sign In, types, taps Sign In. */
    public static void signIn(MainActivity activity, String email, String password) {
        View root = root(activity);
        View notice = root.findViewById(R.id.app_notice_button);
        if (notice != null && notice.isShown()) {
            click(root, R.id.app_notice_button);
        }
        click(root, R.id.gate_login_button);
        type(root, R.id.signin_user_text, email);
        type(root, R.id.signin_password_text, password);
        click(root, R.id.signin_button);
        settle(3000);
    }

    public static View root(MainActivity activity) {
        return activity.getWindow().getDecorView().getRootView();
    }

    public static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.setText(text);
        settle(100);
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        view.performClick();
        settle(300);
    }

    /**
     * Lets the app's network calls (on background threads) and the main looper run, and draws the
     * window's frame as a phone does: Robolectric doesn't tell the window's draw listeners.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (controller != null) {
                controller.get().getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
            }
            runStartedServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds, at most timeoutMillis; returns whether it held. */
    public static boolean settleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(100);
        }
        return true;
    }

    /** Settles until the app's clock has moved on by millis, so its timers (polls, delays) come due. */
    public static void pass(long millis) {
        long until = SystemClock.uptimeMillis() + millis;
        settleUntil(() -> SystemClock.uptimeMillis() >= until, 60000);
    }

    /**
     * The popup window shown last (the app's dialogs and overlays are popup windows, outside the
     * activity's window), or null when none is showing.
     */
    public static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (popup != null && popup.isShowing()) ? popup : null;
    }

    /** Whether the app's spinner covers the screen. */
    public static boolean spinnerShows() {
        return popup() != null && popup().getContentView() instanceof SpinnerView;
    }

    /** The user leaves the app and comes back to it. */
    public static void leaveAndComeBack() {
        controller.pause().stop().restart().start().resume();
        settle(300);
    }

    /** The texts of the popup window showing, or none. */
    public static List<String> popupTexts() {
        PopupWindow popup = popup();
        return (popup != null) ? texts(popup.getContentView()) : new ArrayList<String>();
    }

    /** The top-most shown view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees: those of the shown TextViews, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
