package io.drarino.tokui.activities;

import static io.drarino.tokui.AppHarness.find;
import static io.drarino.tokui.activities.GatedApp.ACCOUNT;
import static io.drarino.tokui.activities.GatedApp.call;
import static io.drarino.tokui.activities.GatedApp.click;
import static io.drarino.tokui.activities.GatedApp.field;
import static io.drarino.tokui.activities.GatedApp.plainSpaces;
import static io.drarino.tokui.activities.GatedApp.shownChildren;
import static io.drarino.tokui.activities.GatedApp.showsText;
import static io.drarino.tokui.activities.GatedApp.waitFor;
import static io.drarino.tokui.activities.GatedApp.waitForView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.kenmore.airconditioner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.controllers.TermsOfServiceController;
import io.drarino.tokui.views.ActivityListView;
import io.drarino.tokui.views.DeviceBrowserHexView;
import io.drarino.tokui.views.DeviceDetailView;
import io.drarino.tokui.views.DeviceHexView;
import io.drarino.tokui.views.DevicePickerView;
import io.drarino.tokui.views.InviteUserView;
import io.drarino.tokui.views.RadialGaugeMenu;
import io.drarino.tokui.views.RuleActionEditorView;
import io.drarino.tokui.views.RuleDetailView;
import io.drarino.tokui.views.RuleListView;
import io.drarino.tokui.views.RuleOnDemandEditorView;
import io.drarino.tokui.views.RuleScheduleEditorView;
import io.drarino.tokui.views.RuleTriggerEditorView;
import io.drarino.tokui.views.RuleTypePickerView;
import io.drarino.tokui.views.StartupView;
import io.drarino.tokui.views.SwitchView;
import io.drarino.tokui.views.TermsOfServiceView;
import io.drarino.tokui.views.UserAccessView;
import io.drarino.tokui.views.UserListView;
import standin.cloud.CloudState;
import standin.cloud.Json;

/**
 * The rules, branches and error paths that the switched-off jobs rest on and GatedJobsTest does
 * not take: how the rule list describes each kind of rule, which rules the rule editor saves, a
 * rule switch whose save fails, the activity list's filter, a refused invitation, declining the
 * terms, and removing a device from its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class GatedJobRulesTest {
    /**
     * Replaced in setUp, so each test starts from a cloud with only the seeded data.
     */
    private GatedApp app;

    @Before
    public void setUp() throws Exception {
        app = new GatedApp();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theRuleListDescribesEachKindOfRule() throws Exception {
        // Schedules use the default time zone so the shown time equals the stored one: hour 7,
        // minute 0 is expected as "7:00 AM".
        String zone = TimeZone.getDefault().getID();
        // storeRule turns single quotes into double quotes and sets ruleId; this link rule is
        // triggered when attribute 1 equals "1", which the list is expected to show as "When Power
        // is On".
        app.storeRule("rule-link", "{'label': 'cool when on', 'type': 'DEVICE_LINK',"
                + " 'deviceFilterCriteria': [{'deviceId': 'ac-1', 'trigger': true, 'operation': 'EQUALS', 'attribute': {'id': 1, 'value': '1'}}],"
                + " 'deviceActions': [{'deviceId': 'ac-1', 'attributes': [{'id': 8, 'value': '1'}]}]}");
        // All seven days are listed, which is expected to be summarised as "every day" rather than
        // as a list of days.
        app.storeRule("rule-daily", "{'label': 'Daily', 'type': 'SCHEDULE', 'scheduleId': 'schedule-daily',"
                + " 'schedule': {'scheduleId': 'schedule-daily', 'daysOfWeek': ['SUN', 'MON', 'TUE', 'WED', 'THU', 'FRI', 'SAT'],"
                + " 'time': {'hour': 7, 'minute': 0, 'timeZone': '" + zone + "'}},"
                + " 'deviceActions': [{'deviceId': 'ac-1', 'attributes': [{'id': 1, 'value': '1'}]}]}");
        // The days are stored out of order as SAT, MON, SUN; the list is expected to show them in
        // week order from Sunday: "Sun, Mon and Sat".
        app.storeRule("rule-weekend", "{'label': 'Weekend', 'type': 'SCHEDULE', 'scheduleId': 'schedule-weekend',"
                + " 'schedule': {'scheduleId': 'schedule-weekend', 'daysOfWeek': ['SAT', 'MON', 'SUN'],"
                + " 'time': {'hour': 9, 'minute': 15, 'timeZone': '" + zone + "'}},"
                + " 'deviceActions': [{'deviceId': 'ac-1', 'attributes': [{'id': 1, 'value': '0'}]}]}");
        // An ON_DEMAND rule has neither a trigger nor a schedule, so its summary row is expected
        // to be hidden.
        app.storeRule("rule-tap", "{'label': 'All off', 'type': 'ON_DEMAND',"
                + " 'deviceActions': [{'deviceId': 'ac-1', 'attributes': [{'id': 1, 'value': '0'}]}]}");
        app.signIn();
        RuleListView rules = app.openMenuItem(R.id.action_automation, RuleListView.class);
        ListView list = rules.findViewById(R.id.rule_list);
        // Rows are read with getChildAt, so all four must be laid out as children before anything
        // is read.
        waitFor("the four rules", () -> list.getChildCount() == 4);

        // Sorted by label, whatever its case; a condition, the days (the locale's week order,
        // "every day" for all seven) and no summary for a rule run by a tap.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.rule_name)).getText().toString());
        }
        // The order ignores case: "All off", "cool when on", "Daily", "Weekend". A case-sensitive
        // sort would put "cool when on" last, since lowercase letters sort after uppercase ones.
        assertEquals(Arrays.asList("All off", "cool when on", "Daily", "Weekend"), titles);
        // summary() returns null when the summary view is not shown.
        assertNull(summary(list, 0));
        assertEquals("When Power is On", summary(list, 1));
        assertEquals("7:00 AM every day", summary(list, 2));
        assertEquals("9:15 AM on Sun, Mon and Sat", summary(list, 3));

        // A rule run by a tap has the run button; the others the on/off switch.
        assertTrue(list.getChildAt(0).findViewById(R.id.rule_run_button).isShown());
        // The run button and the enable switch are mutually exclusive in every row, checked both
        // ways.
        assertFalse(list.getChildAt(0).findViewById(R.id.rule_enable_switch).isShown());
        for (int i = 1; i < 4; i++) {
            assertTrue(list.getChildAt(i).findViewById(R.id.rule_enable_switch).isShown());
            assertFalse(list.getChildAt(i).findViewById(R.id.rule_run_button).isShown());
        }
    }

    @Test
    public void theRuleEditorRefusesARuleThatDoesNothingAndSavesOneThatNotifies() throws Exception {
        app.signIn();
        View root = app.root;
        RuleListView rules = app.openMenuItem(R.id.action_automation, RuleListView.class);
        click(rules, R.id.automation_create_button);
        // The on-demand type starts with a name editor before the rule editor opens.
        click(waitForView("the rule type picker", root, RuleTypePickerView.class), R.id.automation_type_on_demand);
        RuleOnDemandEditorView nameEditor = waitForView("the rule's name", root, RuleOnDemandEditorView.class);
        // No name: the name editor stays.
        click(nameEditor, R.id.rule_save);
        // With an empty name, saving leaves the name editor on screen.
        assertNotNull(find(root, RuleOnDemandEditorView.class));
        AppHarness.type(nameEditor, R.id.rule_name_edit_text, "Nothing yet");
        click(nameEditor, R.id.rule_save);

        // A device tapped while the device picker slides out is not taken.
        RuleDetailView editor = waitForView("the rule editor", root, RuleDetailView.class);
        ViewGroup actions = editor.findViewById(R.id.action_set_builder);
        // The action builder's last child is the control that opens the device picker.
        click(actions.getChildAt(actions.getChildCount() - 1));
        DevicePickerView picker = waitForView("the device picker", root, DevicePickerView.class);
        ListView devices = picker.findViewById(R.id.device_picker_list);
        waitFor("the device", () -> AppHarness.texts(devices).contains("Bedroom AC"));
        // The close is triggered without settling, so the item click below lands while the picker
        // is still closing.
        picker.findViewById(R.id.device_picker_close_button).performClick();
        devices.performItemClick(devices.getChildAt(0), 0, devices.getItemIdAtPosition(0));
        waitFor("the picker closed", () -> !picker.isVisible());
        // No action editor opened, so the late tap was ignored.
        assertNull(find(root, RuleActionEditorView.class));

        // A rule run by a tap needs a device action, even with "notify me" on.
        click(editor, R.id.rule_notify_switch);
        // Notify is on but there is no device action; after save and back, the cloud must still
        // hold no rule and the editor must stay open.
        click(editor, R.id.rule_action_save);
        app.pressBack();
        assertTrue(app.rules().isEmpty());
        assertNotNull(find(root, RuleDetailView.class));
        // Only cancel closes the editor, and the empty rule list shows its empty-state container.
        click(editor, R.id.rule_action_cancel);
        waitFor("the editor closed", () -> find(root, RuleDetailView.class) == null);
        assertTrue(rules.findViewById(R.id.rule_list_empty_container).isShown());

        // A scheduled rule only notifying is saved: its schedule first, the rule then naming it,
        // without the device action the device's automation panel starts it with.
        DeviceDetailView detail = app.openDeviceDetail();
        // The automation panel is opened through the detail view's private method, called by
        // reflection.
        call(detail, "showAutomationPanel");
        ViewGroup panel = detail.findViewById(R.id.control_container);
        waitFor("the device's automation", () -> panel.findViewById(R.id.automation_create_button).isShown());
        click(panel, R.id.automation_create_button);
        click(waitForView("the rule type picker", root, RuleTypePickerView.class), R.id.automation_type_schedule);
        RuleScheduleEditorView scheduleEditor = waitForView("the schedule editor", root, RuleScheduleEditorView.class);
        AppHarness.type(scheduleEditor, R.id.rule_name_edit_text, "Remind me");
        ((TextView) scheduleEditor.findViewById(R.id.rule_name_edit_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // No days are picked here; the stored schedule is later expected to hold all seven days,
        // so that is the default.
        click(scheduleEditor, R.id.schedule_save);
        RuleDetailView scheduled = waitForView("the rule editor", root, RuleDetailView.class);
        // This first save, with notify off, is expected to store nothing.
        click(scheduled, R.id.rule_action_save);
        AppHarness.settle(600);
        assertTrue("saved without an action or a notification", app.rules().isEmpty());
        click(scheduled, R.id.rule_notify_switch);
        click(scheduled, R.id.rule_action_save);
        waitFor("the saved rule", () -> app.rules().size() == 1);
        ObjectNode stored = app.rules().values().iterator().next();
        assertEquals("Remind me", stored.path("label").asText());
        // The saved rule carries a notification id as text, and its device actions are explicitly
        // JSON null.
        assertTrue(stored.path("accountNotificationId").isTextual());
        assertTrue(stored.toString(), stored.path("deviceActions").isNull());
        // The schedule is stored under the id the rule names, looked up in the account's
        // schedules.
        String scheduleId = stored.path("scheduleId").asText();
        ObjectNode schedule = app.state().getAccount(ACCOUNT).schedules.get(scheduleId);
        assertNotNull("no schedule " + scheduleId, schedule);
        assertEquals(7, schedule.path("daysOfWeek").size());
        waitFor("the rule in the panel", () -> AppHarness.texts(panel).contains("Remind me"));

        // A rule started by the device: the trigger editor slides in on its first frame.
        click(panel, R.id.automation_create_button);
        click(waitForView("the rule type picker", root, RuleTypePickerView.class), R.id.automation_type_link);
        // A translationY of 0 means the trigger editor has fully slid in.
        waitFor("the trigger editor in place", () -> find(root, RuleTriggerEditorView.class) != null
                && find(root, RuleTriggerEditorView.class).getTranslationY() == 0);
    }

    @Test
    public void aRuleSwitchedOffWhoseSaveFailsShowsOnAgain() throws Exception {
        // The rule starts enabled, so switching it off is the change whose save is made to fail.
        app.storeRule("rule-daily", "{'label': 'Daily', 'type': 'SCHEDULE', 'enabled': true, 'scheduleId': 'schedule-daily',"
                + " 'schedule': {'scheduleId': 'schedule-daily', 'daysOfWeek': ['MON'],"
                + " 'time': {'hour': 7, 'minute': 0, 'timeZone': '" + TimeZone.getDefault().getID() + "'}},"
                + " 'deviceActions': [{'deviceId': 'ac-1', 'attributes': [{'id': 1, 'value': '1'}]}]}");
        app.signIn();
        RuleListView rules = app.openMenuItem(R.id.action_automation, RuleListView.class);
        ListView list = rules.findViewById(R.id.rule_list);
        waitFor("the rule", () -> AppHarness.texts(rules).contains("Daily"));
        // Gone from the cloud meanwhile, so saving it fails.
        app.state().getAccount(ACCOUNT).rules.remove("rule-daily");

        // findViewById on the list returns the first matching switch, which is this single rule's
        // switch.
        click(list, R.id.rule_enable_switch);
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the failed save, the switch must return to on, matching the rule's stored state.
        waitFor("the switch on again", () -> ((SwitchView) list.findViewById(R.id.rule_enable_switch)).isOn());
    }

    @Test
    public void theActivityListLeavesOutOtherEntriesAndKeepsToItsDevice() throws Exception {
        app.signIn();
        CloudState state = app.state();
        // ac-1 gets a visible attribute entry, an attribute entry labelled NONE and a RULE entry;
        // ac-7 gets one attribute entry, so the two lists can be told apart.
        activity(state, "ac-1", "ATTRIBUTE", "Fan speed", "High");
        activity(state, "ac-1", "ATTRIBUTE", "NONE", "Hidden");
        activity(state, "ac-1", "RULE", "Cool down", "Ran");
        activity(state, "ac-7", "ATTRIBUTE", "Mode", "Dry");

        ActivityListView history = app.openMenuItem(R.id.action_activity, ActivityListView.class);
        // Entries show as "label: value"; waiting on ac-7's entry shows that the account history
        // includes other devices too.
        waitFor("the account's history", () -> AppHarness.texts(history).contains("Mode: Dry"));
        assertTrue(AppHarness.texts(history).contains("Fan speed: High"));
        // Entries labelled NONE and entries of type RULE are both left out.
        assertFalse(showsText(history, "Hidden"));
        assertFalse(showsText(history, "Ran"));
        // The back key closes the history; pressBack also asserts that the app stayed in the
        // foreground.
        app.pressBack();
        assertNull(find(app.root, ActivityListView.class));

        // The device's own history, from its settings panel.
        DeviceDetailView detail = app.openDeviceDetail();
        RadialGaugeMenu menu = detail.findViewById(R.id.profile_rotary_menu);
        List<View> items = shownChildren(menu);
        // The last visible item of the radial menu opens the settings panel, which holds the
        // activity button.
        click(items.get(items.size() - 1));
        click(detail.findViewById(R.id.control_container), R.id.device_activity_button);
        ActivityListView deviceHistory = waitForView("the device's history", app.root, ActivityListView.class);
        waitFor("its entries", () -> AppHarness.texts(deviceHistory).contains("Fan speed: High"));
        // The device history keeps only ac-1's entries, so ac-7's "Mode: Dry" is absent.
        assertFalse(AppHarness.texts(deviceHistory).contains("Mode: Dry"));
    }

    @Test
    public void anInvitationTheCloudRefusesKeepsTheFormAndShowsWhy() {
        CloudState state = app.state();
        // The guest is added as an existing member of the account, so inviting the same email is
        // expected to be refused.
        synchronized (state) {
            CloudState.User guest = state.addUser("sam@example.com", "sam-password", true);
            state.getAccount(ACCOUNT).members.put(guest.userId, new CloudState.Member(guest.userId, false, true));
        }
        app.signIn();
        UserAccessView access = app.openMenuItem(R.id.action_sharing, UserAccessView.class);
        waitFor("the account's users", () -> find(access, UserListView.class) != null);
        click(access, R.id.user_add_hex);
        InviteUserView invite = waitForView("the invitation form", app.root, InviteUserView.class);
        AppHarness.type(invite, R.id.invite_email, "sam@example.com");
        click(invite, R.id.invite_button);

        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must contain the status 409, and the cloud must not have stored an
        // invitation.
        assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains("409"));
        assertTrue(state.getAccount(ACCOUNT).invitations.isEmpty());
        // The form stays on screen with its button shown, so the user can try again.
        assertNotNull(find(app.root, InviteUserView.class));
        assertTrue(invite.findViewById(R.id.invite_button).isShown());
    }

    @Test
    public void decliningNewTermsSignsTheUserOut() throws Exception {
        CloudState state = app.state();
        synchronized (state) {
            // The current terms version is raised to 2, while the demo user has accepted version
            // 1.
            state.findTermsOfService("user").currentVersion = 2;
        }
        app.signIn();
        // The controller is a private field of MainActivity, read by reflection.
        TermsOfServiceController terms = (TermsOfServiceController) field(app.activity, "mTermsOfServiceController");
        call(app.activity, "safeTermsOfServiceSubscribe");
        // Applies the current user, fetched blocking from the client, so the new terms version is
        // checked at once.
        terms.applyTermsOfService(DrarinoClient.get().usersMe().toBlocking().first());
        TermsOfServiceView view = waitForView("the terms", app.root, TermsOfServiceView.class);

        click(view, R.id.signout_tos);
        waitFor("the sign-in gate", () -> find(app.root, StartupView.class) != null);
        assertNull(find(app.root, TermsOfServiceView.class));
        // Signing out through the terms leaves the accepted version at 1.
        assertEquals(Integer.valueOf(1), state.getUser("user-demo").acceptedTos.get("user"));
        // Sign-out in the cloud shows as the user's installations being emptied; the client's
        // token is cleared too.
        waitFor("the sign-out in the cloud", () -> state.getUser("user-demo").installations.isEmpty());
        assertNull(DrarinoClient.getToken());
    }

    @Test
    public void removingTheDeviceFromItsDetailClosesItAndItsHex() throws Exception {
        app.signIn();
        DeviceDetailView detail = app.openDeviceDetail();
        RadialGaugeMenu menu = detail.findViewById(R.id.profile_rotary_menu);
        List<View> items = shownChildren(menu);
        // As in the history test, the last visible radial item opens the settings panel with the
        // remove button.
        click(items.get(items.size() - 1));
        View remove = detail.findViewById(R.id.control_container).findViewById(R.id.remove_device_button);
        assertTrue(remove.isEnabled());
        click(remove);

        // The confirmation popup's button reuses the remove_device_button id.
        click(popupButton(R.id.remove_device_button));
        // The device counts as removed once its cloud record has no account.
        waitFor("the device out of the account", () -> app.device().accountId == null);
        waitFor("the detail closed", () -> find(app.root, DeviceDetailView.class) == null);
        DeviceBrowserHexView browser = find(app.root, DeviceBrowserHexView.class);
        // The browser stays open, but its hex for the device must go.
        waitFor("its hex gone", () -> find(browser, DeviceHexView.class) == null);
    }

    // ---- helpers ----

    private static String summary(ListView list, int row) {
        TextView summary = list.getChildAt(row).findViewById(R.id.rule_summary);
        // plainSpaces turns the narrow and no-break spaces of time formats into plain ones, so
        // "7:00 AM" compares equal.
        return summary.isShown() ? plainSpaces(summary.getText()) : null;
    }

    private static void activity(CloudState state, String deviceId, String type, String label, String value) {
        ObjectNode entry = Json.object();
        entry.put("historyType", type);
        entry.put("deviceId", deviceId);
        // Each entry gets a friendly name: ac-1 is "Bedroom AC" and every other id becomes "Hall
        // AC".
        entry.put("deviceFriendlyName", deviceId.equals("ac-1") ? "Bedroom AC" : "Hall AC");
        entry.put("attributeLabel", label);
        entry.put("attributeValue", value);
        state.addActivity(ACCOUNT, entry);
    }

    /** The button with this id in the popup shown last (the app's PopupDialog). */
    private static View popupButton(int id) {
        // Waits until the latest popup is showing and contains the button, then reads that same
        // popup again to return it.
        waitFor("the confirmation", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
