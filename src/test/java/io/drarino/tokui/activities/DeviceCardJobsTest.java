package io.drarino.tokui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.kenmore.airconditioner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.drarino.sdk.client.drarino.models.DrarinoError;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.controllers.ControlGroupController;
import io.drarino.tokui.controls.PopupMenuControl;
import io.drarino.tokui.views.DeviceCardView;
import io.drarino.tokui.views.SwitchView;
import standin.cloud.StandInCloud;

/**
 * The device card jobs, from MainActivity signed in through the gate, on the phone screen of the
 * start: the device browser's card; each control on it changed as a user does and the value
 * reaching the stand-in cloud and coming back; the card's settings page (rename, remove); the
 * device info page. Then the write the cloud refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceCardJobsTest {

    private StandInCloud cloud;
    private CardUser user;

    @Before
    public void setUp() throws Exception {
        cloud = AppHarness.startCloud();
        user = new CardUser(cloud);
        user.signInToTheBrowser();
    }

    @After
    public void tearDown() {
        user.close();
    }

    @Test
    public void theBrowserShowsTheDevicesCardWithItsNameAndStateAndFollowsTheDevice() {
        DeviceCardView card = user.card();
        assertEquals("Bedroom AC", CardUser.text(card, R.id.device_name));
        assertEquals("Cooling", CardUser.text(card, R.id.device_state));
        assertEquals(View.GONE, user.root().findViewById(R.id.no_device_view).getVisibility());

        // The air conditioner switches itself to drying.
        cloud.state().devices.report(CardUser.DEVICE, Collections.singletonMap(2, "2"));

        user.waitFor("the card's new state", () -> "Drying".equals(CardUser.text(card, R.id.device_state)));
    }

    @Test
    public void thePowerModeRingTurnsTheDeviceOffAndOnAgainInAnotherMode() {
        DeviceCardView card = user.card();

        // The ring's middle button is standby.
        user.tap(card.findViewById(R.id.popup_power_state_button));
        user.waitFor("the device off", () -> "0".equals(user.device().value(1))
                && "Off".equals(CardUser.text(card, R.id.device_state)));

        // From standby a mode turns the power on with it, in one request.
        user.tapText(card.findViewById(R.id.mode_item_container), "Fan");
        user.waitFor("the device on in fan mode", () -> "1".equals(user.device().value(1)) && "1".equals(user.device().value(2))
                && "Fan only".equals(CardUser.text(card, R.id.device_state)));
        user.waitFor("the confirmation", () -> user.model().getState() == DeviceModel.State.UP_TO_DATE);
    }

    @Test
    public void theTemperatureDraggedOnTheCardIsTheDevicesSetPoint() {
        DeviceCardView card = user.card();
        assertEquals("75°F", CardUser.text(card, R.id.target_temp_text));

        // To the end of the bar: the top of the range, 30 °C.
        user.dragBar(card.findViewById(R.id.temperature_seekbar), 0.55, 1.0);

        user.waitFor("the set point on the device", () -> "30.0".equals(user.device().value(3)));
        user.waitFor("the confirmation", () -> user.model().getState() == DeviceModel.State.UP_TO_DATE);
        assertEquals("86°F", CardUser.text(card, R.id.target_temp_text));
    }

    @Test
    public void aFanSpeedPickedFromTheMenuReachesTheDevice() {
        DeviceCardView card = user.card();
        PopupMenuControl menu = CardUser.find(card, PopupMenuControl.class);

        user.tapText(menu, "High");

        user.waitFor("the fan speed on the device", () -> "3".equals(user.device().value(5)));
        user.waitFor("the confirmation", () -> user.model().getState() == DeviceModel.State.UP_TO_DATE);
        assertTrue(CardUser.clickable(CardUser.findText(menu, "High")).isSelected());
        assertFalse(CardUser.clickable(CardUser.findText(menu, "Medium")).isSelected());
    }

    /**
     * On the start's screen every control the card builds takes a touch at its place: on the one
     * device's card as it shows, and on the half cards of two devices once the user has swiped the
     * card's controls to their end, the finger going well past the card and resting there a fifth
     * of a second before it lifts (so that they don't fling on).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFanSpeedAndTheTemperatureTakeTouchesWhereTheyShowOnOneCardAndOnTwo() {
        DeviceCardView card = user.card();
        tapWhereItShows(CardUser.findText(card, "Low"));
        user.dragBar(card.findViewById(R.id.temperature_seekbar), 0.55, 1.0);
        user.waitFor("low and 30 °C on the device", () -> "1".equals(user.device().value(5)) && "30.0".equals(user.device().value(3)));

        // The add-device job puts the second air conditioner into the account.
        cloud.state().devices.associate(cloud.state().devices.get("ac-2"), cloud.state().accounts.get("account-home"), "Study AC");
        user.waitFor("two half cards", () -> user.shows("Study AC") && user.card().getLayoutSize() == DeviceCardView.LayoutSize.HALF);
        card = user.card();
        View controls = (View) card.findViewById(R.id.control_container).getParent();
        float w = controls.getWidth(), y = controls.getHeight() / 2f;
        float[][] swipe = new float[14][];
        Arrays.fill(swipe, new float[] {-2 * w, y});
        swipe[0] = new float[] {0.95f * w, y};
        swipe[1] = new float[] {0, y};
        user.drag(controls, swipe);

        tapWhereItShows(CardUser.findText(card, "High"));
        user.dragBar(card.findViewById(R.id.temperature_seekbar), 0.9, 0.0);
        user.waitFor("high and 16 °C on the device", () -> "3".equals(user.device().value(5)) && "16.0".equals(user.device().value(3)));
    }

    /** A tap at the middle of the view, delivered to the window at that place. */
    private void tapWhereItShows(View view) {
        float[] middle = {view.getWidth() / 2f, view.getHeight() / 2f};
        user.drag(view, middle, middle);
    }

    /**
     * The card shows only the controls made for its compact layout (ControlFactory), and the
     * switch and the slider are not: the app shows them in the device's control groups
     * (ControlGroupController, the device detail of the hex browser). Here that controller shows
     * the profile's second group, "Comfort", in the running app.
     */
    @Test
    public void theSwitchAndTheSliderOfAControlGroupWriteTheDevice() {
        DeviceModel model = user.model();
        DeviceProfile.Presentation presentation = model.getPresentation();
        FrameLayout container = new FrameLayout(user.activity);
        ((ViewGroup) user.root().findViewById(R.id.main_container)).addView(container);
        ControlGroupController group = new ControlGroupController(container);
        group.setControlModel(model);
        group.setDeviceModel(model);
        group.showGroup(presentation.getGroup(1), model.getProfile(), presentation);
        AppHarness.settle(300);
        assertTrue(AppHarness.texts(container).contains("Energy saver"));

        SwitchView energySaver = container.findViewById(R.id.device_switch);
        assertFalse(energySaver.isOn());
        user.tap(energySaver);
        user.waitFor("energy saver on the device", () -> "1".equals(user.device().value(8)));

        user.dragBar(container.findViewById(R.id.device_slider), 0.5, 1.0);
        user.waitFor("the louver on the device", () -> "100".equals(user.device().value(9)));
        user.waitFor("the confirmation", () -> user.model().getState() == DeviceModel.State.UP_TO_DATE);
        assertTrue(energySaver.isOn());
        assertEquals("100%", CardUser.text(container, R.id.device_value));
    }

    @Test
    public void aNameTypedOnTheSettingsPageRenamesTheDevice() {
        View settings = user.showPage(DeviceCardView.Page.SETTINGS);
        assertEquals("HomeNetwork", CardUser.text(settings, R.id.device_network_text));
        user.tap(settings.findViewById(R.id.device_name_text));
        EditText name = settings.findViewById(R.id.device_settings_name_edit);
        assertTrue(name.isShown());
        name.setText("Guest room AC");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        user.waitFor("the new name in the cloud", () -> "Guest room AC".equals(user.device().name));
        user.waitFor("the new name on the card", () -> "Guest room AC".equals(CardUser.text(user.card(), R.id.device_name)));
    }

    @Test
    public void removingOnTheSettingsPageTakesTheDeviceOffTheAccountAndTheCardAway() {
        user.showPage(DeviceCardView.Page.SETTINGS);
        user.tapText("Remove device");
        user.tapText("REMOVE");

        user.waitFor("the device out of the account", () -> user.device().accountId == null);
        user.waitFor("the empty browser", () -> user.card() == null && user.shows("No devices yet"));
    }

    @Test
    public void theInfoPageShowsTheDevicesDetailsAndItsVersions() {
        // Settings: show device info, then back to the browser.
        user.tap(user.root().findViewById(R.id.left_menu_image_button));
        user.tap(user.root().findViewById(R.id.settings_device_info_switch));
        user.activity.onBackPressed();
        AppHarness.settle(300);
        user.waitFor("the stream back and its spinner gone", () -> !AppHarness.spinnerShows());

        View info = user.showPage(DeviceCardView.Page.MISC);
        user.waitFor("the device's details", () -> "KSR1000001".equals(CardUser.text(info, R.id.device_serial_number_text)));
        assertEquals("1:1.0.2 | 2:2.3.1 | 3:1.4 | 4:5.0.0 | 5:1.1.0 | 6:3.2.7", CardUser.text(info, R.id.device_firmware_version_text));
        assertEquals("ac-1", CardUser.text(info, R.id.device_id_text));
        assertEquals("02:00:00:4b:41:01", CardUser.text(info, R.id.device_mac_address_text));

        info.findViewById(R.id.device_firmware_version_text).performLongClick();
        user.waitFor("the versions", () -> CardUser.findText(info, "Application") != null);
        assertTrue(AppHarness.texts(info).containsAll(java.util.Arrays.asList("1.0.2", "2.3.1", "1.4", "5.0.0", "1.1.0", "3.2.7")));
        assertNull(CardUser.findText(info, "Serial number"));
    }

    // ---- an error path ----

    /**
     * The air conditioner has dropped off just as the temperature is dragged; the cloud refuses
     * the write (409), and the card goes back to the device's set point.
     */
    @Test
    public void aWriteTheCloudRefusesGoesBackToTheDevicesValue() {
        DeviceCardView card = user.card();
        List<DrarinoError> errors = new ArrayList<>();
        user.model().getErrorObservable().subscribe(errors::add);
        user.device().available = false;

        user.dragBar(card.findViewById(R.id.temperature_seekbar), 0.55, 1.0);

        user.waitFor("the refusal", () -> !errors.isEmpty());
        assertEquals(409, ((DeviceModel.ApiClientError) errors.get(0)).code);
        user.waitFor("the card back at the device's set point", () -> "75°F".equals(CardUser.text(card, R.id.target_temp_text)));
        assertEquals(0, new BigDecimal("24.0").compareTo(user.model().readPendingValue(user.model().getAttributeById(3)).numericValue()));
        assertEquals("24.0", user.device().value(3));
    }
}
