package io.drarino.tokui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.kenmore.airconditioner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.drarino.client.kenmore.KenmoreClient;
import io.drarino.sdk.AuthSession;
import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.DeviceEventStreamHolder;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.api.DrarinoClientAPI;
import io.drarino.sdk.client.drarino.models.UserDetails;
import io.drarino.sdk.conclave.ConclaveAccessManager;
import io.drarino.sdk.device.DeviceCollection;
import io.drarino.sdk.device.DeviceEventStream;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfileCollection;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.BuildConfig;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.presenters.SignInPresenter.SignInResult;
import io.drarino.tokui.util.InstallationId;
import standin.cloud.CloudDevices;
import standin.cloud.CloudState;
import standin.cloud.StandInCloud;

/**
 * The device jobs through the app's views and presenters, against the stand-in cloud that the app
 * is pointed at by pref_service_name: an offline schedule event saved in the schedule list (the
 * hex browser's path). The card browser, its controls and its schedule are run from MainActivity
 * in activities.DeviceCardJobsTest and activities.ScheduleJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceFlowsTest {
    private static final String ACCOUNT = "account-home";
    private static final String DEVICE = StandInCloud.SEEDED_DEVICE_ID;

    private StandInCloud cloud;
    private Activity activity;
    private FrameLayout container;
    private DeviceCollection devices;

    @Before
    public void setUp() throws Exception {
        cloud = new StandInCloud();
        // Port 0 lets the cloud take a free port; getUrl then gives its address.
        cloud.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // commit writes at once, so initNetwork reads the cloud's URL.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("pref_service_name", cloud.getUrl()).commit();
        initNetwork(activity);
        signIn();
        startDeviceStream(activity);
    }

    @After
    public void tearDown() {
        // The stream, holders and client sessions are static, so each is stopped or set to null
        // after every test.
        DeviceEventStream stream = DeviceEventStreamHolder.getEventStream();
        if (stream != null) {
            stream.stop();
        }
        DeviceEventStreamHolder.setEventStream(null);
        DeviceCollectionHolder.setDevices(null);
        AuthSessionHolder.setInstance(null);
        DrarinoClient.setToken(null);
        KenmoreClient.setSession(null, null);
        cloud.stop();
    }

    @Test
    public void anEventSavedInTheOfflineScheduleListIsWrittenToTheDevice() {
        DeviceModel model = loadedModel();
        OfflineScheduleListView list = OfflineScheduleListView.newInstance(container);
        list.start(model);
        // Runs the posted start work before the add button is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        click(list, R.id.offline_schedule_add_button);
        // Looks only at the container's direct children, where the list puts the editor.
        OfflineScheduleEventEditorView editor = findChild(container, OfflineScheduleEventEditorView.class);
        editor.setSelectedDayAndTime(Calendar.TUESDAY, 7, 30);
        click(editor, R.id.offline_schedule_save);

        // The expected prefix uses the day and time as converted for the device, as
        // OfflineSchedule.toCalendar gives them.
        Calendar onDevice = OfflineSchedule.toCalendar(Calendar.TUESDAY, 7, 30);
        String dayAndTime = String.format(Locale.US, "%d %02d:%02d", onDevice.get(Calendar.DAY_OF_WEEK),
                onDevice.get(Calendar.HOUR_OF_DAY), onDevice.get(Calendar.MINUTE));
        // Waits for both the first slot's prefix and attribute 59001 reading "1", because the two
        // attributes may arrive at different times.
        waitFor("the schedule on the device", () -> cloudDevice().value(59011).startsWith(dayAndTime)
                && "1".equals(cloudDevice().value(59001)));
        // Each slot must be a day from 1 to 7, HH:MM, then zero or more " id=value" pairs; the
        // failure message is the slot text itself.
        assertTrue(cloudDevice().value(59011), cloudDevice().value(59011).matches("[1-7] \\d\\d:\\d\\d( \\d+=\\S+)*"));
        // Only the first slot is written; the second stays empty.
        assertEquals("", cloudDevice().value(59012));
        // Waits for UP_TO_DATE before comparing, so the model's value is the one the cloud
        // confirmed.
        waitFor("the confirmed schedule", () -> model.getState() == DeviceModel.State.UP_TO_DATE);
        assertEquals(cloudDevice().value(59011), model.getAttributeCurrentValue(model.getAttributeById(59011)).toString());
    }

    // ---- the app's start, as MainActivity does it ----

    /**
     * MainActivity.initNetwork for a pref_service_name that is a URL: the session holder, the
     * clients, the device event stream and the device collection.
     */
    private void initNetwork(Context context) {
        AuthSession authSession = new AuthSession();
        // The session is built from whatever account is stored now; signIn replaces it later.
        authSession.setAccount(AppPreferences.getAccountId(context), AppPreferences.getAccountDisplayName(context));
        authSession.updateAuthTokens(AppPreferences.getAccountId(context), AppPreferences.getAccountDisplayName(context));
        AuthSessionHolder.setInstance(authSession);

        // The service name is lower-cased, and only a name starting with "http" takes this URL
        // branch.
        String serviceName = AppPreferences.getServiceName(context).toLowerCase();
        assertTrue(serviceName.startsWith("http"));
        AccountServiceProvider.initialize(context);
        assertEquals(AppSettings.CloudProvider.ASSURELINK, AccountServiceProvider.getServiceType());
        // Both clients point at the same cloud URL.
        KenmoreClient.init(serviceName, serviceName, "YOUR_CLIENT_ID", BuildConfig.RETROFIT_LOG_LEVEL, 60);
        DrarinoClient.init(serviceName, BuildConfig.RETROFIT_LOG_LEVEL, 60);

        ConclaveAccessManager accessManager = new ConclaveAccessManager(DrarinoClient.get());
        DeviceEventStreamHolder.setEventStream(new DeviceEventStream(accessManager));
        // The image size for device profiles comes from the screen's density.
        DrarinoClientAPI.ImageSize imageSize = DrarinoClientAPI.ImageSize.fromDisplayDensity(context.getResources().getDisplayMetrics().density);
        DeviceProfileCollection profiles = new DeviceProfileCollection(DrarinoClient.get(), imageSize, Locale.getDefault().toString());
        devices = new DeviceCollection(DeviceEventStreamHolder.getEventStream(), profiles);
        // The collection is started before the holder is set.
        devices.start();
        DeviceCollectionHolder.setDevices(devices);
        DeviceModel.init();
    }

    /** Signs in on the sign-in screen, then keeps the session as MainActivity.onLogin does. */
    private void signIn() {
        List<SignInResult> results = new ArrayList<>();
        SignInView view = SignInView.newInstance(container);
        // The subscription collects each sign-in result; waitFor below returns once the first one
        // arrives.
        view.getObservable().subscribe(results::add);
        ((EditText) view.findViewById(R.id.signin_user_text)).setText(StandInCloud.SEEDED_EMAIL);
        ((EditText) view.findViewById(R.id.signin_password_text)).setText(StandInCloud.SEEDED_PASSWORD);
        click(view, R.id.signin_button);
        waitFor("the sign-in", () -> !results.isEmpty());
        // With the result in, the sign-in view is removed from the container.
        container.removeView(view);

        UserDetails details = results.get(0).response.userDetails;
        // The first account is used unless another grants owner, in which case the first owner
        // wins; an empty accessAccess array would throw here.
        UserDetails.AuthUserAccountAccess access = details.accountAccess[0];
        for (UserDetails.AuthUserAccountAccess a : details.accountAccess) {
            if (a.privileges.owner) {
                access = a;
                break;
            }
        }
        // The tokens stored are the ones DrarinoClient holds after the sign-in.
        AppPreferences.setBearerToken(activity, DrarinoClient.getToken().accessToken);
        AppPreferences.setRefreshToken(activity, DrarinoClient.getToken().refreshToken);
        AppPreferences.setAccountId(activity, access.account.accountId);
        AppPreferences.setAccountDisplayName(activity, access.account.description);
        AppPreferences.setUserId(activity, details.userId);
        AuthSessionHolder.getInstance().setAccount(access.account.accountId, access.account.description);
        AuthSessionHolder.getInstance().setTokens(access.account.accountId, access.account.description);
        // The account chosen must be the seeded one.
        assertEquals(ACCOUNT, AuthSessionHolder.getInstance().getAccountId());
    }

    /** MainActivity.startDeviceStream once the client is registered. */
    private void startDeviceStream(Context context) {
        DeviceEventStream stream = DeviceEventStreamHolder.getEventStream();
        // toBlocking().subscribe() blocks until the start completes, so isConnected can be checked
        // right away.
        stream.start(AuthSessionHolder.getInstance().getAuthToken(), AppPreferences.getUserId(context), "android",
                InstallationId.getUniqueId(context)).toBlocking().subscribe();
        assertTrue(stream.isConnected());
    }

    private DeviceModel loadedModel() {
        // The model needs its profile loaded, not just to exist, before the list can use it.
        waitFor("the device list", () -> devices.getModel(DEVICE) != null && devices.getModel(DEVICE).getProfile() != null);
        return devices.getModel(DEVICE);
    }

    // ---- reading the model and the stand-in ----

    private CloudDevices.Device cloudDevice() {
        // Reads the device straight from the cloud's state, with no network call.
        return cloud.state().devices.get(DEVICE);
    }

    // ---- acting as the user ----

    private static <T extends View> T findChild(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        // fail throws, so the null below is never returned.
        fail("No " + type.getSimpleName() + " on screen");
        return null;
    }

    private static void click(View root, int id) {
        View target = root.findViewById(id);
        // On failure the message names the missing id by its resource name.
        assertNotNull("No view " + root.getResources().getResourceEntryName(id), target);
        target.performClick();
        // Runs what the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the cloud answers on other threads. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // Allows 10 seconds; each round runs the main looper, then sleeps 10 ms so answers from
        // other threads can be posted.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
