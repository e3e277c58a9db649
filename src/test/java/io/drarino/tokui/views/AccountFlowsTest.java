package io.drarino.tokui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.drarino.client.kenmore.KenmoreClient;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.BuildConfig;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.presenters.SignInPresenter.SignInResult;
import standin.cloud.CloudState;
import standin.cloud.StandInCloud;

/**
 * Sign-in, reset password, email verification and the user info form, through the app's views and
 * presenters, against the stand-in cloud that the app is pointed at by pref_service_name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountFlowsTest {
    private static final String EMAIL = StandInCloud.SEEDED_EMAIL;
    private static final String PASSWORD = StandInCloud.SEEDED_PASSWORD;

    private StandInCloud cloud;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        cloud = new StandInCloud();
        cloud.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("pref_service_name", cloud.getUrl()).commit();
        initNetwork(activity);
    }

    @After
    public void tearDown() {
        DrarinoClient.setToken(null);
        KenmoreClient.setSession(null, null);
        cloud.stop();
    }

    /**
     * The client set-up of MainActivity.initNetwork for a pref_service_name that is a URL (that
     * activity can't be built here yet).
     */
    private static void initNetwork(Context context) {
        String serviceName = AppPreferences.getServiceName(context).toLowerCase();
        assertTrue(serviceName.startsWith("http"));
        AccountServiceProvider.initialize(context);
        assertEquals(AppSettings.CloudProvider.ASSURELINK, AccountServiceProvider.getServiceType());
        KenmoreClient.init(serviceName, serviceName, "YOUR_CLIENT_ID", BuildConfig.RETROFIT_LOG_LEVEL, 60);
        DrarinoClient.init(serviceName, BuildConfig.RETROFIT_LOG_LEVEL, 60);
    }

    @Test
    public void signInWithTheRightPasswordGivesTheUsersDetailsAndTokens() {
        SignInResult result = signIn(EMAIL, PASSWORD);

        assertEquals(SignInResult.Status.SUCCESS, result.status);
        assertEquals("user-demo", result.response.userDetails.userId);
        assertEquals("account-home", result.response.userDetails.accountAccess[0].account.accountId);
        assertEquals("5551234567", result.response.userProfile.phone);
        CloudState.Grant grant = cloud.state().grantByAccessToken(result.response.token.accessToken);
        assertEquals("user-demo", grant.userId);
        assertEquals(grant.refreshToken, result.response.token.refreshToken);
        assertEquals(EMAIL, AppPreferences.getAccountName(activity));
    }

    @Test
    public void aWrongPasswordShowsTheBadCredentialsMessage() {
        List<SignInResult> results = new ArrayList<>();
        SignInView view = SignInView.newInstance(container);
        view.getObservable().subscribe(results::add);
        type(view, R.id.signin_user_text, EMAIL);
        type(view, R.id.signin_password_text, "not-the-password");
        click(view, R.id.signin_button);

        String message = activity.getString(R.string.error_login_bad_credential);
        waitFor("the bad credentials message", () -> popupShows(message));
        assertTrue(results.isEmpty());
        assertNull(DrarinoClient.getToken());
    }

    @Test
    public void resetPasswordMailsTheUserAReset() {
        SignInView view = SignInView.newInstance(container);
        type(view, R.id.signin_user_text, EMAIL);
        click(view, R.id.forgot_button);
        click(view, R.id.reset_button);

        String message = activity.getString(R.string.reset_password_success);
        waitFor("the reset confirmation", () -> popupShows(message));
        assertEquals(1, cloud.state().mailsTo(EMAIL, CloudState.MAIL_RESET).size());
    }

    @Test
    public void theUserInfoFormUpdatesTheProfile() {
        signIn(EMAIL, PASSWORD);
        List<UserInfoShakedownView.Event> events = new ArrayList<>();
        UserInfoShakedownView view = UserInfoShakedownView.newInstance(container);
        view.getObservable().subscribe(events::add);
        view.start();
        type(view, R.id.user_info_first_name, "Dana");
        type(view, R.id.user_info_last_name, "Reyes");
        type(view, R.id.user_info_phone_number_text, "(555) 987-6543");
        click(view, R.id.user_info_update_button);

        waitFor("the saved profile", () -> events.contains(UserInfoShakedownView.Event.DONE));
        CloudState.User user = cloud.state().findUserByEmail(EMAIL);
        assertEquals("5559876543", user.phone);
        assertEquals("Dana", user.firstName);
    }

    @Test
    public void anUnconfirmedAccountSignsInOnceTheAddressIsConfirmed() {
        cloud.state().addUser("new@example.com", "new-password", false);
        cloud.state().sendMail("new@example.com", CloudState.MAIL_VERIFY);
        SignInResult waiting = signIn("new@example.com", "new-password");
        assertEquals(SignInResult.Status.WAITING_FOR_VERIFICATION, waiting.status);

        List<SignInResult> results = new ArrayList<>();
        VerifyEmailView view = VerifyEmailView.newInstance(container);
        view.getObservable().subscribe(results::add);
        view.start(waiting.email, waiting.password);
        pollOnce();
        assertTrue(results.isEmpty());

        assertNotNull(cloud.state().confirmEmail(cloud.state().mailsTo("new@example.com", CloudState.MAIL_VERIFY).get(0).token));
        pollOnce();
        waitFor("the sign-in", () -> !results.isEmpty());
        assertEquals(SignInResult.Status.SUCCESS, results.get(0).status);
        assertEquals(1, results.get(0).response.userDetails.accountAccess.length);
    }

    // ---- acting as the user ----

    private SignInResult signIn(String email, String password) {
        List<SignInResult> results = new ArrayList<>();
        SignInView view = SignInView.newInstance(container);
        view.getObservable().subscribe(results::add);
        type(view, R.id.signin_user_text, email);
        type(view, R.id.signin_password_text, password);
        click(view, R.id.signin_button);
        waitFor("the sign-in result", () -> !results.isEmpty());
        return results.get(0);
    }

    /** Clicks as a user does: one click, then the screen gets to run (clicks are debounced). */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.setText(text);
    }

    /** Lets the verify screen's 5 s poll run and its answer arrive. */
    private void pollOnce() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long deadline = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private boolean popupShows(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && showsText(popup.getContentView(), text);
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds; the calls answer on other threads. */
    private static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
