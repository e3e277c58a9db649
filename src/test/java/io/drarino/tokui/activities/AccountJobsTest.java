/*
 * Drives MainActivity through the account screens against a cloud that AppHarness starts anew for
 * each test and stops after it. The tests take AppHarness.launch, click, type and settle from the
 * harness. They wait on settleUntil for a view or text to appear, then check both the screen and
 * the cloud's own CloudState. The order matters: startCloud must run before launch, because it
 * clears the shared preferences and the process-wide sessions that a launch would otherwise reuse.
 * Several tests change CloudState directly before launching, to seed users, mails or accounts that
 * the app then finds.
 */
package io.drarino.tokui.activities;

import static io.drarino.tokui.AppHarness.click;
import static io.drarino.tokui.AppHarness.find;
import static io.drarino.tokui.AppHarness.popup;
import static io.drarino.tokui.AppHarness.popupTexts;
import static io.drarino.tokui.AppHarness.root;
import static io.drarino.tokui.AppHarness.settle;
import static io.drarino.tokui.AppHarness.settleUntil;
import static io.drarino.tokui.AppHarness.texts;
import static io.drarino.tokui.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.kenmore.airconditioner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.views.CreateAccountView;
import io.drarino.tokui.views.DeviceBrowserCardView;
import io.drarino.tokui.views.SignInView;
import io.drarino.tokui.views.UserInfoShakedownView;
import io.drarino.tokui.views.VerifyEmailView;
import standin.cloud.CloudState;
import standin.cloud.StandInCloud;

/**
 * The account jobs, from MainActivity as a user reaches them, against the stand-in cloud: the
 * first-run notice, sign in (and a wrong password), forgot password, create account, verify the
 * email address (and resend the mail), and complete the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The account the cloud seeds; it owns the device named DEVICE_NAME.
     */
    private static final String EMAIL = StandInCloud.SEEDED_EMAIL;
    private static final String PASSWORD = StandInCloud.SEEDED_PASSWORD;
    /**
     * An address the seeded cloud has no user for.
     */
    private static final String NEW_EMAIL = "new@example.com";
    private static final String NEW_PASSWORD = "new-password";
    /**
     * Seeing this text is how the tests tell that the device browser has loaded.
     */
    private static final String DEVICE_NAME = "Bedroom AC";

    /**
     * Per test; set in setUp and stopped in tearDown.
     */
    private StandInCloud cloud;

    @Before
    public void setUp() throws IOException {
        // Also clears the preferences, so every test starts as a first run, with the notice
        // showing.
        cloud = AppHarness.startCloud();
    }

    @After
    public void tearDown() {
        // Stops the cloud this test started in setUp.
        cloud.stop();
    }

    @Test
    public void theAppNoticeShowsOnTheFirstRunAndItsButtonClosesItForGood() {
        MainActivity activity = AppHarness.launch();
        View root = root(activity);
        assertTrue(shown(root, R.id.app_notice_button));
        WebView page = root.findViewById(R.id.app_notice_webview);
        // The HTML the notice's WebView was last given through loadDataWithBaseURL.
        String data = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains(activity.getString(R.string.app_notice_message_html)));
        // Links take the brand colour (#FF00897B) written out in full.
        assertTrue(data, data.contains("a{color: #00897b;"));

        click(root, R.id.app_notice_button);
        assertFalse(shown(root, R.id.app_notice_button));
        assertTrue(shown(root, R.id.gate_login_button));

        // A second launch keeps the preferences (only startCloud clears them), so the notice stays
        // closed, as on a later run.
        MainActivity nextRun = AppHarness.launch();
        assertFalse(shown(root(nextRun), R.id.app_notice_button));
        assertTrue(shown(root(nextRun), R.id.gate_login_button));
    }

    @Test
    public void signingInWithTheRightPasswordOpensTheDeviceBrowser() {
        MainActivity activity = AppHarness.launch();
        AppHarness.signIn(activity, EMAIL, PASSWORD);

        // Waits up to 10 s, since sign-in and the device list load over the network.
        assertTrue(settleUntil(() -> texts(root(activity)).contains(DEVICE_NAME), 10000));
        assertEquals("account-home", AppPreferences.getAccountId(activity));
        assertEquals("user-demo", AppPreferences.getUserId(activity));
        // The stored bearer token must be one the cloud granted to this user, with the matching
        // refresh token.
        CloudState.Grant grant = cloud.state().grantByAccessToken(AppPreferences.getBearerToken(activity));
        assertEquals("user-demo", grant.userId);
        assertEquals(grant.refreshToken, AppPreferences.getRefreshToken(activity));
    }

    @Test
    public void aWrongPasswordShowsTheBadCredentialsMessageAndStaysOnTheForm() {
        MainActivity activity = AppHarness.launch();
        AppHarness.signIn(activity, EMAIL, "not-the-password");

        String message = activity.getString(R.string.error_login_bad_credential);
        assertTrue(settleUntil(() -> popupTexts().contains(message), 5000));
        // The sign-in form is still in the view tree after the refusal.
        assertNotNull(find(root(activity), SignInView.class));
        // No token is held in memory, and the stored bearer token is the empty string rather than
        // null.
        assertNull(DrarinoClient.getToken());
        assertEquals("", AppPreferences.getBearerToken(activity));
    }

    @Test
    public void forgotPasswordMailsTheUserAReset() {
        // Starts from the sign-in gate with the notice already closed.
        MainActivity activity = toGate();
        View root = root(activity);
        click(root, R.id.gate_login_button);
        type(root, R.id.signin_user_text, EMAIL);
        // Forgot opens the reset form; reset sends the address typed on the sign-in form.
        click(root, R.id.forgot_button);
        click(root, R.id.reset_button);

        String message = activity.getString(R.string.reset_password_success);
        assertTrue(settleUntil(() -> popupTexts().contains(message), 5000));
        // Exactly one reset mail, so the request was sent once.
        assertEquals(1, cloud.state().mailsTo(EMAIL, CloudState.MAIL_RESET).size());
    }

    @Test
    public void creatingAnAccountMailsTheConfirmationAndWaitsForIt() {
        MainActivity activity = toGate();
        View root = root(activity);
        click(root, R.id.gate_create_account_button);
        // Typing and clicks are scoped to the form view, so ids are looked up only inside it.
        CreateAccountView form = find(root, CreateAccountView.class);
        type(form, R.id.create_account_user_text, NEW_EMAIL);
        type(form, R.id.create_account_password_text, NEW_PASSWORD);
        click(form, R.id.accept_tos);
        click(form, R.id.create_account_button);

        // The app moves on to the verify-email screen once the cloud accepts the new account.
        assertTrue(settleUntil(() -> find(root, VerifyEmailView.class) != null, 5000));
        assertTrue(texts(root).contains(activity.getString(R.string.verify_email_check, NEW_EMAIL)));
        CloudState.User user = cloud.state().findUserByEmail(NEW_EMAIL);
        // The cloud stores the password exactly as typed and leaves the user unverified.
        assertEquals(NEW_PASSWORD, user.password);
        assertFalse(user.verified);
        // One verify mail is sent on creation.
        assertEquals(1, cloud.state().mailsTo(NEW_EMAIL, CloudState.MAIL_VERIFY).size());
    }

    @Test
    public void anUnconfirmedAccountWaitsForTheConfirmationAndCanHaveTheMailSentAgain() {
        // The user exists but is not confirmed, with one verify mail already sent, so the resend
        // below makes two.
        cloud.state().addUser(NEW_EMAIL, NEW_PASSWORD, false);
        cloud.state().sendMail(NEW_EMAIL, CloudState.MAIL_VERIFY);
        MainActivity activity = AppHarness.launch();
        View root = root(activity);
        AppHarness.signIn(activity, NEW_EMAIL, NEW_PASSWORD);
        // Signing in with an unconfirmed address lands on the verify screen, not the device
        // browser.
        VerifyEmailView verify = find(root, VerifyEmailView.class);
        assertNotNull(verify);

        click(verify, R.id.resend_email_button);
        assertTrue(popupTexts().contains(activity.getString(R.string.resend_email_dialog_message)));
        // The resend is only sent after OK is clicked in the popup's dialog.
        click(popup().getContentView(), R.id.ok_button);
        assertTrue(settleUntil(() -> cloud.state().mailsTo(NEW_EMAIL, CloudState.MAIL_VERIFY).size() == 2, 5000));

        // The screen asks every 5 s, and keeps asking while the address is not confirmed.
        AppHarness.pass(6000);
        // After the app's clock moves on, the screen has asked again and still waits.
        settle(300);
        assertNotNull(find(root, VerifyEmailView.class));

        // Confirms with the second mail's token, the one the resend produced.
        cloud.state().confirmEmail(cloud.state().mailsTo(NEW_EMAIL, CloudState.MAIL_VERIFY).get(1).token);
        // Signed in: the new user's profile has no name or phone yet, so the app asks for them.
        assertTrue(settleUntil(() -> find(root, UserInfoShakedownView.class) != null, 10000));
        assertNull(find(root, VerifyEmailView.class));
        // The app's in-memory token now belongs to the new user.
        assertEquals(cloud.state().findUserByEmail(NEW_EMAIL).userId,
                cloud.state().grantByAccessToken(DrarinoClient.getToken().accessToken).userId);
    }

    @Test
    public void theNameAndPhoneOfAnIncompleteProfileReachTheCloudAndTheDeviceBrowserOpens() {
        // The assertions at the end read this same object, so the cloud's update shows up on it.
        CloudState.User user = cloud.state().findUserByEmail(EMAIL);
        user.firstName = null;
        user.lastName = null;
        user.phone = null;
        MainActivity activity = AppHarness.launch();
        View root = root(activity);
        AppHarness.signIn(activity, EMAIL, PASSWORD);
        UserInfoShakedownView form = find(root, UserInfoShakedownView.class);
        assertNotNull(form);

        type(form, R.id.user_info_first_name, "Ada");
        type(form, R.id.user_info_last_name, "Lovelace");
        type(form, R.id.user_info_phone_number_text, "5559876543");
        // Sends the typed name and phone to the cloud.
        click(form, R.id.user_info_update_button);

        // The device browser opens once the profile is complete.
        assertTrue(settleUntil(() -> texts(root).contains(DEVICE_NAME), 10000));
        assertEquals("Ada", user.firstName);
        assertEquals("Lovelace", user.lastName);
        assertEquals("5559876543", user.phone);
    }

    // ---- rules and error paths ----

    @Test
    public void signingInOpensTheAccountTheUserOwnsWhenAnotherIsListedFirst() {
        // Home is taken out and put back after the shared account, so the shared one is listed
        // first.
        CloudState.Account home = cloud.state().accounts.remove("account-home");
        CloudState.Account shared = new CloudState.Account();
        shared.accountId = "account-shared";
        shared.description = "Cabin";
        shared.members.put("user-demo", new CloudState.Member("user-demo", false, true));
        cloud.state().accounts.put(shared.accountId, shared);
        cloud.state().accounts.put(home.accountId, home);
        MainActivity activity = AppHarness.launch();

        AppHarness.signIn(activity, EMAIL, PASSWORD);

        assertTrue(settleUntil(() -> texts(root(activity)).contains(DEVICE_NAME), 10000));
        // The app picks the account the user owns, not the first one listed.
        assertEquals("account-home", AppPreferences.getAccountId(activity));
    }

    @Test
    public void signingOutOfTheProfileFormLeavesTheUserAtTheGate() {
        // A missing phone alone is enough for the app to ask for the profile.
        cloud.state().findUserByEmail(EMAIL).phone = null;
        MainActivity activity = AppHarness.launch();
        View root = root(activity);
        AppHarness.signIn(activity, EMAIL, PASSWORD);
        UserInfoShakedownView form = find(root, UserInfoShakedownView.class);
        assertNotNull(form);

        // The form's left menu button signs out.
        click(form, R.id.left_menu_button);

        assertNull(find(root, UserInfoShakedownView.class));
        assertTrue(shown(root, R.id.gate_login_button));
        assertNull(find(root, DeviceBrowserCardView.class));
        assertEquals("", AppPreferences.getBearerToken(activity));
        // Nothing reached the cloud: the phone is still unset.
        assertNull(cloud.state().findUserByEmail(EMAIL).phone);
    }

    @Test
    public void creatingAnAccountForATakenAddressShowsTheRefusalAndStaysOnTheForm() {
        MainActivity activity = toGate();
        View root = root(activity);
        click(root, R.id.gate_create_account_button);
        CreateAccountView form = find(root, CreateAccountView.class);
        type(form, R.id.create_account_user_text, EMAIL);
        type(form, R.id.create_account_password_text, NEW_PASSWORD);
        click(form, R.id.accept_tos);
        click(form, R.id.create_account_button);

        // The refusal text carries the HTTP status 409, which marks the address as taken.
        assertTrue(settleUntil(() -> popupTexts().stream().anyMatch(text -> text.contains("409")), 5000));
        assertNotNull(find(root, CreateAccountView.class));
        assertNull(find(root, VerifyEmailView.class));
        // The existing user is left as it was: same password, no new verify mail.
        assertEquals(PASSWORD, cloud.state().findUserByEmail(EMAIL).password);
        assertTrue(cloud.state().mailsTo(EMAIL, CloudState.MAIL_VERIFY).isEmpty());
    }

    // ---- acting as the user ----

    /** Starts the app and closes the first-run notice: the sign-in gate. */
    private static MainActivity toGate() {
        // The notice shows on every first run, which each test is, so closing it is what reaches
        // the gate.
        MainActivity activity = AppHarness.launch();
        click(root(activity), R.id.app_notice_button);
        return activity;
    }

    /**
     * False when the id is not in the tree; isShown also needs every ancestor to be visible.
     */
    private static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }
}
