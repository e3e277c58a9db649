/*
 * Exercises the screens this build gates off, driving real views through the GatedApp harness
 * against the cloud state it exposes. Each test seeds that state (rules, accounts, users, terms
 * versions) before or after signIn, then opens a screen through the harness. It acts on the views
 * with clicks, typing, drags and editor actions. It then waits with waitFor or waitForView until
 * the cloud state or the view tree shows the change, because the app's calls finish
 * asynchronously. setUp builds a fresh harness and tearDown closes it, so tests share no harness
 * object.
 */
package io.drarino.tokui.activities;

import static io.drarino.tokui.AppHarness.find;
import static io.drarino.tokui.activities.GatedApp.ACCOUNT;
import static io.drarino.tokui.activities.GatedApp.DEVICE;
import static io.drarino.tokui.activities.GatedApp.NEW_DEVICE;
import static io.drarino.tokui.activities.GatedApp.call;
import static io.drarino.tokui.activities.GatedApp.click;
import static io.drarino.tokui.activities.GatedApp.doubleTap;
import static io.drarino.tokui.activities.GatedApp.drag;
import static io.drarino.tokui.activities.GatedApp.field;
import static io.drarino.tokui.activities.GatedApp.hasAttribute;
import static io.drarino.tokui.activities.GatedApp.pickItem;
import static io.drarino.tokui.activities.GatedApp.plainSpaces;
import static io.drarino.tokui.activities.GatedApp.shownChildren;
import static io.drarino.tokui.activities.GatedApp.showsText;
import static io.drarino.tokui.activities.GatedApp.waitFor;
import static io.drarino.tokui.activities.GatedApp.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.kenmore.airconditioner.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.controllers.TermsOfServiceController;
import io.drarino.tokui.views.AccountPickerView;
import io.drarino.tokui.views.ActivityListView;
import io.drarino.tokui.views.DeviceBrowserCardView;
import io.drarino.tokui.views.DeviceBrowserHexView;
import io.drarino.tokui.views.DeviceDetailView;
import io.drarino.tokui.views.DeviceHexView;
import io.drarino.tokui.views.DevicePickerView;
import io.drarino.tokui.views.InviteUserView;
import io.drarino.tokui.views.LocationMapView;
import io.drarino.tokui.views.LocationView;
import io.drarino.tokui.views.RadialGaugeMenu;
import io.drarino.tokui.views.RuleActionControlView;
import io.drarino.tokui.views.RuleActionEditorView;
import io.drarino.tokui.views.RuleDetailView;
import io.drarino.tokui.views.RuleListView;
import io.drarino.tokui.views.RuleOnDemandEditorView;
import io.drarino.tokui.views.RuleScheduleEditorView;
import io.drarino.tokui.views.RuleTypePickerView;
import io.drarino.tokui.views.TermsOfServiceView;
import io.drarino.tokui.views.UserAccessView;
import standin.cloud.CloudDevices;
import standin.cloud.CloudState;
import standin.geocoder.StandInGeocoder;

/**
 * The jobs that this build's AppSettings switch off, one test each (two for the rules): the hex
 * browser and the device detail, the rules, the activity list, the account picker, user access
 * and invitations, the terms of service and the location. Each runs in the signed-in app against
 * the stand-in cloud, through the controllers and views the switched-off path uses, joined as
 * MainActivity joins them (see GatedApp); the location screen is opened by the card settings
 * page's own location button, which enableAnalytics shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GatedJobsTest {
    /**
     * Recreated before every test; gives access to the activity, its root view, the cloud state,
     * the seeded device and the stored rules.
     */
    private GatedApp app;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own harness, and any seeding it does happens on app.state() after
        // this point.
        app = new GatedApp();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including a failed one, so the harness is released
        // either way.
        app.close();
    }

    // ---- the hex browser and the device detail ----

    @Test
    public void theHexBrowserShowsTheAccountsDevicesAndADoubleTapSwitchesOne() throws Exception {
        // Signing in comes first here, as in every test, before any gated screen is opened.
        app.signIn();
        DeviceBrowserHexView browser = app.openHexBrowser();

        // Waits until a hex view appears under the browser; the one found must carry the seeded
        // device's model and name.
        DeviceHexView hex = waitForView("the device's hex", browser, DeviceHexView.class);
        assertEquals("Bedroom AC", hex.getDeviceModel().getName());
        // The action bar title shows the account's description, the same value the account picker
        // test later renames.
        assertEquals("Home", ((TextView) browser.findViewById(R.id.action_bar_title)).getText().toString());

        // Attribute 1 starts at "1" in the cloud; the double tap must turn it to "0", read from
        // the cloud side rather than from the view.
        assertEquals("1", app.device().value(1));
        doubleTap(hex);
        waitFor("the device switched off", () -> "0".equals(app.device().value(1)));
        // UP_TO_DATE shows that the change was confirmed back to the model by the stream, not only
        // sent.
        waitFor("the stream's confirmation", () -> hex.getDeviceModel().getState() == DeviceModel.State.UP_TO_DATE);
        // The double tap acts in place and must not open the device detail view on top of the
        // browser.
        assertNull(find(app.root, DeviceDetailView.class));
    }

    @Test
    public void theDeviceDetailRunsItsControlsSettingsAndAutomation() throws Exception {
        // Seeded before signIn so the detail's automation panel can list it; its one device action
        // sets attribute 5 on ac-1 to "1".
        app.storeRule("rule-quiet", "{'label': 'Quiet night', 'type': 'ON_DEMAND', 'enabled': true,"
                + " 'deviceActions': [{'deviceId': 'ac-1', 'attributes': [{'id': 5, 'value': '1'}]}]}");
        app.signIn();
        DeviceDetailView detail = app.openDeviceDetail();
        // texts gathers the visible strings under the detail; the device name and both profile
        // group labels must be among them.
        assertTrue(AppHarness.texts(detail).containsAll(Arrays.asList("Bedroom AC", "Mode", "Fan speed")));

        // The rotary menu: the profile's two groups, then Settings.
        RadialGaugeMenu menu = detail.findViewById(R.id.profile_rotary_menu);
        // Only shown items are counted, so the three are two profile groups plus Settings; index 1
        // holds the energy saver and index 2 opens settings.
        List<View> items = shownChildren(menu);
        assertEquals(3, items.size());
        click(items.get(1));
        ViewGroup panel = detail.findViewById(R.id.control_container);
        assertTrue(AppHarness.texts(panel).contains("Energy saver"));
        // Attribute 8 backs the energy saver switch: "0" before the click, "1" once the write
        // reaches the cloud.
        assertEquals("0", app.device().value(8));
        click(panel, R.id.device_switch);
        waitFor("energy saver on", () -> "1".equals(app.device().value(8)));

        click(items.get(2));
        // The name label is clicked to reveal its edit field; IME_ACTION_DONE then commits the
        // text, as pressing done on the keyboard would.
        click(panel, R.id.device_settings_name);
        TextView name = panel.findViewById(R.id.device_settings_name_edit);
        name.setText("Guest room AC");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the new name in the cloud", () -> "Guest room AC".equals(app.device().name));
        // After the commit the label itself shows the new name, not only the cloud record.
        assertEquals("Guest room AC", ((TextView) panel.findViewById(R.id.device_settings_name)).getText().toString());

        // The automation panel (the rotary item that enableAlerts adds): the device's rules.
        call(detail, "showAutomationPanel");
        // call reaches showAutomationPanel by its name string, so renaming that method makes this
        // test fail only when it runs.
        waitFor("the device's rule", () -> AppHarness.texts(panel).contains("Quiet night"));
        click(panel, R.id.rule_run_button);
        // Running the rule applies its stored action to attribute 5, and the last executed action
        // recorded in the cloud names the seeded rule id.
        waitFor("the rule's action on the device", () -> "1".equals(app.device().value(5)));
        assertEquals("rule-quiet", app.lastExecutedAction().path("ruleId").asText());
    }

    // ---- rules ----

    @Test
    public void anOnDemandRuleMadeInTheEditorIsSavedListedAndRun() {
        app.signIn();
        View root = app.root;
        RuleListView rules = app.openMenuItem(R.id.action_automation, RuleListView.class);
        // No rule is seeded in this test, so the empty-list container must be shown before
        // creation starts.
        waitFor("the empty rule list", () -> rules.findViewById(R.id.rule_list_empty_container).isShown());

        click(rules, R.id.automation_create_button);
        // On-demand is chosen in the type picker; the name editor that follows saves the name,
        // after which the full rule editor opens.
        click(waitForView("the rule type picker", root, RuleTypePickerView.class), R.id.automation_type_on_demand);
        RuleOnDemandEditorView nameEditor = waitForView("the rule's name", root, RuleOnDemandEditorView.class);
        AppHarness.type(nameEditor, R.id.rule_name_edit_text, "Cool down");
        click(nameEditor, R.id.rule_save);

        RuleDetailView editor = waitForView("the rule editor", root, RuleDetailView.class);
        ViewGroup actions = editor.findViewById(R.id.action_set_builder);
        // The builder's last child starts a new device action and opens the device picker.
        click(actions.getChildAt(actions.getChildCount() - 1));
        DevicePickerView picker = waitForView("the device picker", root, DevicePickerView.class);
        pickItem(picker.findViewById(R.id.device_picker_list), "Bedroom AC");
        RuleActionEditorView actionEditor = waitForView("the action editor", root, RuleActionEditorView.class);
        // A row is added with its add button, after which isActive reports it as part of the
        // action; the switch then turns the energy saver on.
        RuleActionControlView energySaver = controlRow(actionEditor, "Energy saver");
        click(energySaver, R.id.rule_action_control_add);
        click(energySaver, R.id.device_switch);
        RuleActionControlView temperature = controlRow(actionEditor, "Set temperature");
        click(temperature, R.id.rule_action_control_add);
        assertTrue(temperature.isActive());
        // Dragging the range bar to 1f takes it to its top end, which the row shows as 86° and the
        // stored rule later holds as attribute 3 with value "30".
        drag(find(temperature, RangeSeekBar.class), 1f);
        assertTrue(showsText(temperature, "86°"));
        click(actionEditor, R.id.rule_action_save);
        // The action editor has closed and the builder lists the device, so the device action has
        // been taken into the rule.
        waitFor("the device's action in the rule", () -> find(root, RuleActionEditorView.class) == null
                && AppHarness.texts(actions).contains("Bedroom AC"));

        // The rule editor's save button shares the id rule_action_save with the action editor's;
        // here it saves the whole rule.
        click(editor, R.id.rule_action_save);
        waitFor("the saved rule listed", () -> find(root, RuleDetailView.class) == null
                && AppHarness.texts(rules).contains("Cool down"));
        // Exactly one rule must be stored. Its id is assigned on save, so it is read back from the
        // stored node instead of being chosen by the test.
        assertEquals(1, app.rules().size());
        ObjectNode stored = app.rules().values().iterator().next();
        assertEquals("Cool down", stored.path("label").asText());
        assertEquals("ON_DEMAND", stored.path("type").asText());
        JsonNode action = stored.path("deviceActions").get(0);
        assertEquals(DEVICE, action.path("deviceId").asText());
        // hasAttribute looks for the id and value in the action's attribute list; the message
        // prints the action's JSON when it fails.
        assertTrue(action.toString(), hasAttribute(action, 8, "1"));
        assertTrue(action.toString(), hasAttribute(action, 3, "30"));

        click(rules, R.id.rule_run_button);
        waitFor("the rule's action on the device", () -> "1".equals(app.device().value(8)));
        // The temperature comes back as a number string, so it is parsed and compared with a
        // tolerance rather than as text.
        assertEquals(30.0, Double.parseDouble(app.device().value(3)), 0.01);
        // The run recorded by the cloud must name the saved rule's own id.
        assertEquals(stored.path("ruleId").asText(), app.lastExecutedAction().path("ruleId").asText());
    }

    @Test
    public void aScheduledRuleIsSwitchedOffRenamedAndDeleted() throws Exception {
        // The schedule's time zone is the JVM default, so 18:30 is read in the same zone the list
        // formats in and the summary shows 6:30 PM.
        app.storeRule("rule-evening", "{'label': 'Evening cool', 'type': 'SCHEDULE', 'enabled': true,"
                + " 'scheduleId': 'schedule-evening',"
                + " 'schedule': {'daysOfWeek': ['MON', 'FRI'],"
                + " 'time': {'hour': 18, 'minute': 30, 'timeZone': '" + TimeZone.getDefault().getID() + "'}},"
                + " 'deviceActions': [{'deviceId': 'ac-1', 'attributes': [{'id': 1, 'value': '1'}]}]}");
        app.signIn();
        View root = app.root;
        RuleListView rules = app.openMenuItem(R.id.action_automation, RuleListView.class);
        waitFor("the rule", () -> AppHarness.texts(rules).contains("Evening cool"));
        ListView list = rules.findViewById(R.id.rule_list);
        // plainSpaces evens out the summary's spaces before the compare; days MON and FRI read as
        // "Mon and Fri".
        assertEquals("6:30 PM on Mon and Fri", plainSpaces(((TextView) list.findViewById(R.id.rule_summary)).getText()));

        click(list, R.id.rule_enable_switch);
        // Switching the rule off is checked on the stored rule's enabled flag.
        waitFor("the rule switched off", () -> !app.rules().get("rule-evening").path("enabled").asBoolean());

        // The row is clicked before its edit button, the same order the delete steps below use.
        click(list.getChildAt(0));
        click(list, R.id.rule_edit_button);
        RuleDetailView editor = waitForView("the rule editor", root, RuleDetailView.class);
        // The header's first child opens the schedule editor for this rule.
        click(((ViewGroup) editor.findViewById(R.id.header_container)).getChildAt(0));
        RuleScheduleEditorView scheduleEditor = waitForView("the schedule editor", root, RuleScheduleEditorView.class);
        click(scheduleEditor, R.id.schedule_rule_name);
        // As on the device settings page, the name label is clicked to reveal its field, and done
        // commits the typed name.
        AppHarness.type(scheduleEditor, R.id.rule_name_edit_text, "Weekend cool");
        ((TextView) scheduleEditor.findViewById(R.id.rule_name_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(scheduleEditor, R.id.schedule_save);
        // The rule editor's save follows the schedule editor's save, and the cloud is checked only
        // after both.
        click(editor, R.id.rule_action_save);
        waitFor("the renamed rule", () -> "Weekend cool".equals(app.rules().get("rule-evening").path("label").asText()));
        ObjectNode stored = app.rules().get("rule-evening");
        // The edit must keep the existing schedule id and add no second schedule; the switch-off,
        // the days and the time must survive it.
        assertEquals("schedule-evening", stored.path("scheduleId").asText());
        assertEquals("[schedule-evening]", app.state().getAccount(ACCOUNT).schedules.keySet().toString());
        assertFalse(stored.path("enabled").asBoolean());
        assertEquals("[\"MON\",\"FRI\"]", stored.path("schedule").path("daysOfWeek").toString());
        assertEquals(18, stored.path("schedule").path("time").path("hour").asInt());
        assertEquals(30, stored.path("schedule").path("time").path("minute").asInt());
        waitFor("the list's new name", () -> AppHarness.texts(rules).contains("Weekend cool"));

        click(list.getChildAt(0));
        click(list, R.id.rule_delete_button);
        // Delete is followed by its confirm button before the stored rules are checked to be
        // empty.
        click(list, R.id.rule_discard_confirm);
        waitFor("the rule deleted", () -> app.rules().isEmpty());
        waitFor("the empty list", () -> rules.findViewById(R.id.rule_list_empty_container).isShown());
    }

    // ---- the activity list ----

    @Test
    public void theActivityListShowsTheAccountsHistory() {
        app.signIn();
        CloudDevices devices = app.state().devices;
        // Two events are made in the cloud after sign-in: a report of "3" on attribute 5, shown as
        // "Fan speed: High", and then the device going offline.
        devices.report(DEVICE, Collections.singletonMap(5, "3"));
        devices.goOffline(devices.get(DEVICE));

        ActivityListView history = app.openMenuItem(R.id.action_activity, ActivityListView.class);
        waitFor("the account's history", () -> AppHarness.texts(history).contains("Fan speed: High"));
        assertTrue(history.findViewById(R.id.header_title_label).isShown());
        assertEquals("Activity", ((TextView) history.findViewById(R.id.header_title_label)).getText().toString());
        List<String> texts = AppHarness.texts(history);
        assertTrue(texts.toString(), texts.contains("Bedroom AC"));
        assertTrue(texts.toString(), texts.contains("Offline"));
        // Offline happened later, so a newest-first list puts it above the fan speed entry;
        // indexOf compares their positions in the gathered texts.
        assertTrue("newest first: " + texts, texts.indexOf("Offline") < texts.indexOf("Fan speed: High"));
        // With entries present, the empty-state view stays hidden.
        assertFalse(history.findViewById(R.id.activity_empty).isShown());
    }

    // ---- the account picker ----

    @Test
    public void theAccountPickerRenamesAnAccountAndSwitchesToAnother() {
        CloudState state = app.state();
        // Seeding is done while holding the state's monitor, as in the other tests that add
        // accounts or users.
        synchronized (state) {
            CloudState.Account cabin = new CloudState.Account();
            cabin.accountId = "account-cabin";
            cabin.description = "Cabin";
            // The signed-in user joins the second account, whose row later shows no rename button.
            cabin.members.put("user-demo", new CloudState.Member("user-demo", false, true));
            state.accounts.put(cabin.accountId, cabin);
            // The new device moves to the second account as "Cabin AC", so after the switch its
            // card should be the one shown.
            state.devices.associate(state.devices.get(NEW_DEVICE), cabin, "Cabin AC");
        }
        app.signIn();
        AccountPickerView picker = app.openMenuItem(R.id.action_accounts, AccountPickerView.class);
        ListView accounts = picker.findViewById(R.id.account_list);
        // The owned account first, with its rename button; the shared one without.
        waitFor("the user's accounts", () -> AppHarness.texts(accounts).equals(Arrays.asList("Home", "Edit", "Cabin")));

        View home = accounts.getChildAt(0);
        // Row 1 is the second account: its rename button exists but is hidden.
        assertFalse(accounts.getChildAt(1).findViewById(R.id.account_name_edit_button).isShown());
        click(home, R.id.account_name_edit_button);
        AppHarness.type(home, R.id.account_name_edit, "Main house");
        ((TextView) home.findViewById(R.id.account_name_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Only the owned account's description changes in the cloud.
        waitFor("the new name in the cloud", () -> "Main house".equals(state.getAccount(ACCOUNT).description));

        // pickItem selects the row showing that text; choosing another account closes the picker.
        pickItem(accounts, "Cabin");
        waitFor("the picker closed", () -> find(app.root, AccountPickerView.class) == null);
        // The session's active account (its auth token; its account id stays the owned one).
        assertEquals("account-cabin", AuthSessionHolder.getInstance().getAuthToken());
        // The card browser is looked up after the switch; the wait below holds until the old
        // device has left both the cards and the shared device collection.
        DeviceBrowserCardView browser = find(app.root, DeviceBrowserCardView.class);
        // For a moment both accounts' cards show; the first account's then go.
        waitFor("only the other account's devices", () -> AppHarness.texts(browser).contains("Cabin AC")
                && !AppHarness.texts(browser).contains("Bedroom AC") && DeviceCollectionHolder.getDevices().getModel(DEVICE) == null);
    }

    // ---- user access and invitations ----

    @Test
    public void anInvitationIsSentAndWithdrawnAndAUserRemoved() {
        CloudState state = app.state();
        CloudState.User guest;
        synchronized (state) {
            // A second user joins the account, giving the list a removable member beside the
            // owner.
            guest = state.addUser("sam@example.com", "sam-password", true);
            guest.firstName = "Sam";
            guest.lastName = "Lee";
            state.getAccount(ACCOUNT).members.put(guest.userId, new CloudState.Member(guest.userId, false, true));
        }
        app.signIn();
        UserAccessView access = app.openMenuItem(R.id.action_sharing, UserAccessView.class);
        // Users appear by full name, so both the owner and the added member must be listed.
        waitFor("the account's users", () -> AppHarness.texts(access).containsAll(Arrays.asList("Dana Reyes", "Sam Lee")));

        click(access, R.id.user_add_hex);
        InviteUserView invite = waitForView("the invitation form", app.root, InviteUserView.class);
        // The invite button is disabled while the form is still empty.
        assertFalse(invite.findViewById(R.id.invite_button).isEnabled());
        AppHarness.type(invite, R.id.invite_email, "kim@example.com");
        AppHarness.type(invite, R.id.invite_message, "Join our home");
        click(invite, R.id.invite_button);
        waitFor("the invitation form closed", () -> find(app.root, InviteUserView.class) == null);
        // The account's invitation map is expected to hold only this invitation, so its first
        // value is the one just sent.
        CloudState.Invitation sent = state.getAccount(ACCOUNT).invitations.values().iterator().next();
        assertEquals("kim@example.com", sent.targetEmail);
        assertEquals("Join our home", sent.details.path("customMessage").asText());
        // The invitation grants no ownership, and exactly one invite mail is recorded for the
        // address.
        assertFalse(sent.details.path("accountPrivilegesDto").path("owner").asBoolean());
        assertEquals(1, state.mailsTo("kim@example.com", CloudState.MAIL_INVITE).size());
        // The invitation row shows the target address followed by the inviting user's email.
        waitFor("the invitation listed", () -> showsText(access, "kim@example.com (invited by demo@example.com)"));

        // userRow finds the row by its delete view and its text; the row is clicked before its
        // delete button.
        View invitation = userRow(access, "kim@example.com");
        click(invitation);
        click(invitation, R.id.user_delete);
        // Deleting an invitation withdraws it in the cloud and then drops its row.
        waitFor("the invitation withdrawn", () -> state.getAccount(ACCOUNT).invitations.isEmpty());
        waitFor("the invitation's row gone", () -> !showsText(access, "kim@example.com"));

        View owner = userRow(access, "Dana Reyes");
        click(owner);
        // The owner's row shows no delete button.
        assertFalse(owner.findViewById(R.id.user_delete).isShown());
        View member = userRow(access, "Sam Lee");
        click(member);
        click(member, R.id.user_delete);
        // Deleting the member takes them out of the account's members, and their row then goes
        // from the list.
        waitFor("the user removed", () -> !state.getAccount(ACCOUNT).members.containsKey(guest.userId));
        waitFor("the user's row gone", () -> !AppHarness.texts(access).contains("Sam Lee"));
    }

    // ---- terms of service ----

    @Test
    public void newTermsOfServiceAreShownAndAcceptedAfterSignIn() throws Exception {
        CloudState state = app.state();
        synchronized (state) {
            // Version 2 of the user terms becomes current before sign-in; the test later waits for
            // the user's accepted version to reach 2.
            state.findTermsOfService("user").currentVersion = 2;
        }
        app.signIn();

        // What onLogin does under the POST_AUTH stage: the controller judges the user's details.
        TermsOfServiceController terms = (TermsOfServiceController) field(app.activity, "mTermsOfServiceController");
        // The activity's subscription is made first; then the controller is given the current
        // user's details.
        call(app.activity, "safeTermsOfServiceSubscribe");
        // toBlocking().first() waits for the first user the client emits, so the controller judges
        // details already fetched from the cloud.
        terms.applyTermsOfService(DrarinoClient.get().usersMe().toBlocking().first());
        TermsOfServiceView view = waitForView("the terms", app.root, TermsOfServiceView.class);
        // The terms page is the URL loaded into the web view, read back through Robolectric's
        // shadow.
        assertEquals("https://terms.example/user", shadowOf((WebView) view.findViewById(R.id.tos_webview)).getLastLoadedUrl());

        click(view, R.id.accept_tos);
        // Accepting records version 2 under the user terms in the cloud, then the terms view goes
        // and the card browser is visible again.
        waitFor("the acceptance in the cloud", () -> Integer.valueOf(2).equals(state.getUser("user-demo").acceptedTos.get("user")));
        waitFor("the terms closed", () -> find(app.root, TermsOfServiceView.class) == null);
        assertTrue(find(app.root, DeviceBrowserCardView.class).isShown());
    }

    // ---- location ----

    @Test
    public void aPlacePickedOnTheMapIsSavedWithItsAddress() {
        app.signIn();
        Application application = RuntimeEnvironment.getApplication();
        // The fine location permission is granted through Robolectric's shadow before the location
        // screen is opened.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(app.root, R.id.device_location_button);
        LocationView location = waitForView("the location screen", app.root, LocationView.class);
        TextView address = location.findViewById(R.id.address_field);
        // Platform line separators become \n so the two-line address compares the same everywhere.
        assertEquals("1 Market St\nSan Francisco, CA 94103", address.getText().toString().replace(System.lineSeparator(), "\n"));

        // The user types another place's address and presses done; the map moves to its point.
        LocationMapView mapView = location.findViewById(R.id.location_map_view);
        // mapOf stays null until the view has been given its map, so that is checked before the
        // camera's latitude of 37.7749 is read.
        waitFor("the map at the device's place", () -> mapOf(mapView) != null
                && Math.abs(mapOf(mapView).getCameraPosition().target.latitude - 37.7749) < 1e-6);
        // The field takes focus before typing, as it would when the user taps it.
        assertTrue(address.requestFocus());
        AppHarness.type(location, R.id.address_field, "1 Ferry Building, San Francisco");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        LatLng ferryBuilding = new LatLng(StandInGeocoder.FERRY_BUILDING_LATITUDE, StandInGeocoder.FERRY_BUILDING_LONGITUDE);
        // The typed address resolves to the building's point, and the camera must move to that
        // latitude.
        waitFor("the map at the typed place", () -> Math.abs(mapOf(mapView).getCameraPosition().target.latitude - ferryBuilding.latitude) < 1e-6);

        // The user settles the map on the building; the app asks its address service for the address.
        mapOf(mapView).animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ferryBuilding, 15f, 0f, 0f)), 0, null);
        // Moving the camera onto the building, with zero duration, leads to an address lookup
        // whose result fills the field with the 94111 address.
        waitFor("the place's address", () -> address.getText().toString().endsWith("San Francisco, CA 94111"));

        // The right menu button saves and closes; the saved location then holds the building's
        // point, its two address lines and a user-defined source.
        click(location, R.id.right_menu_button);
        waitFor("the location screen closed", () -> find(app.root, LocationView.class) == null);
        ObjectNode saved = app.device().location;
        assertEquals(ferryBuilding.latitude, Double.parseDouble(saved.path("latitude").asText()), 1e-6);
        assertEquals(ferryBuilding.longitude, Double.parseDouble(saved.path("longitude").asText()), 1e-6);
        assertEquals("[\"1 Ferry Building\",\"San Francisco, CA 94111\"]", saved.path("formattedAddressLines").toString());
        assertEquals("USER_DEFINED_LOCATION", saved.path("locationSourceType").asText());
    }

    // ---- reading these screens ----

    private static RuleActionControlView controlRow(RuleActionEditorView editor, String label) {
        // Scans the action editor's control rows for the control view whose label text equals
        // label; children of other types are skipped.
        ViewGroup rows = editor.findViewById(R.id.rule_action_control_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof RuleActionControlView
                    && label.contentEquals(((TextView) row.findViewById(R.id.rule_action_control_label)).getText())) {
                return (RuleActionControlView) row;
            }
        }
        // fail throws an AssertionError, so the null return only satisfies the method's return
        // type.
        fail("no control row " + label);
        return null;
    }

    /** The row of the user list (users, then invitations) that shows this text. */
    private static View userRow(View access, String text) {
        // The user list holds sections, each a ViewGroup of rows; children that are not groups are
        // skipped.
        ViewGroup sections = access.findViewById(R.id.user_list);
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (sections.getChildAt(i) instanceof ViewGroup) {
                ViewGroup section = (ViewGroup) sections.getChildAt(i);
                for (int j = 0; j < section.getChildCount(); j++) {
                    View row = section.getChildAt(j);
                    // Only rows that contain a user_delete view count, which leaves out children
                    // without one even if they show the text.
                    if (row.findViewById(R.id.user_delete) != null && showsText(row, text)) {
                        return row;
                    }
                }
            }
        }
        // The failure message lists every visible text under the screen, to show what it held.
        fail("no row with " + text + " in " + AppHarness.texts(access));
        return null;
    }

    /** The map the map view was handed (the map stand-in's camera is what the user moves). */
    private static GoogleMap mapOf(LocationMapView view) {
        try {
            // mMap is read by name from LocationMapView, so renaming that field makes this fail at
            // run time.
            java.lang.reflect.Field map = LocationMapView.class.getDeclaredField("mMap");
            map.setAccessible(true);
            return (GoogleMap) map.get(view);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes an AssertionError and fails the calling test.
            throw new AssertionError(e);
        }
    }
}
