package io.drarino.tokui.activities;

import static io.drarino.tokui.AppHarness.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.kenmore.airconditioner.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.drarino.tokui.AppHarness;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.views.DeviceBrowserHexView;
import io.drarino.tokui.views.DeviceDetailView;
import io.drarino.tokui.views.DeviceHexView;
import standin.cloud.CloudDevices;
import standin.cloud.CloudState;
import standin.cloud.StandInCloud;

/**
 * The signed-in app of the switched-off jobs' tests (GatedJobsTest, GatedJobRulesTest), against
 * a stand-in cloud of its own, and what a user does in it. The switched-off screens are reached
 * through MainActivity's own joins: the main menu's items (shown by the CLASSIC menu style, where
 * this build opens Settings), and the hex browser MainActivity builds under the HEX layout.
 */
class GatedApp {
    static final String ACCOUNT = "account-home";
    static final String DEVICE = StandInCloud.SEEDED_DEVICE_ID;
    static final String NEW_DEVICE = "ac-2";

    final StandInCloud cloud;
    MainActivity activity;
    View root;

    GatedApp() throws IOException {
        cloud = AppHarness.startCloud();
    }

    void close() {
        if (activity != null) {
            activity.finish();
        }
        cloud.stop();
    }

    // ---- reaching the screens ----

    /** Launches the app and signs in with the seeded user, up to the device browser. */
    void signIn() {
        activity = AppHarness.launch();
        AppHarness.signIn(activity, StandInCloud.SEEDED_EMAIL, StandInCloud.SEEDED_PASSWORD);
        root = AppHarness.root(activity);
        waitFor("the device browser", () -> AppHarness.texts(root).contains("Bedroom AC"));
    }

    /** Taps the main menu's item and returns the screen it opens. */
    <T extends View> T openMenuItem(int itemId, Class<T> screen) {
        click(root.findViewById(R.id.menu_container).findViewWithTag(itemId));
        return waitForView("the screen of " + root.getResources().getResourceEntryName(itemId), root, screen);
    }

    /** MainActivity.startDeviceBrowser under the HEX layout: its own hex browser, started as its screen. */
    DeviceBrowserHexView openHexBrowser() throws Exception {
        ScreenController browser = (ScreenController) call(activity, "createDeviceBrowserHexView");
        call(activity, "startController", browser);
        AppHarness.settle(300);
        return (DeviceBrowserHexView) browser;
    }

    /** From the hex browser, a tap on the device's hex. */
    DeviceDetailView openDeviceDetail() throws Exception {
        tap(waitForView("the device's hex", openHexBrowser(), DeviceHexView.class));
        return waitForView("the device detail", root, DeviceDetailView.class);
    }

    /** The back key, taken by the app's screens (not sending the app to the background). */
    void pressBack() {
        activity.onBackPressed();
        AppHarness.settle(300);
        assertFalse("the app went to the background", shadowOf(activity).isTaskMovedToBack());
    }

    // ---- the stand-in cloud ----

    CloudState state() {
        return cloud.state();
    }

    CloudDevices.Device device() {
        return cloud.state().devices.get(DEVICE);
    }

    Map<String, ObjectNode> rules() {
        return cloud.state().getAccount(ACCOUNT).rules;
    }

    JsonNode lastExecutedAction() {
        List<ObjectNode> executed = cloud.state().getAccount(ACCOUNT).executedActions;
        assertFalse("no rule ran", executed.isEmpty());
        return executed.get(executed.size() - 1);
    }

    /** Stores a rule (single quotes for double) in the account, with its schedule if it has one. */
    void storeRule(String ruleId, String singleQuotedJson) throws IOException {
        ObjectNode rule = json(singleQuotedJson);
        rule.put("ruleId", ruleId);
        CloudState state = cloud.state();
        synchronized (state) {
            state.getAccount(ACCOUNT).rules.put(ruleId, rule);
            if (rule.hasNonNull("schedule")) {
                state.getAccount(ACCOUNT).schedules.put(rule.path("scheduleId").asText(), ((ObjectNode) rule.get("schedule")).deepCopy().put("scheduleId", rule.path("scheduleId").asText()));
            }
        }
    }

    static ObjectNode json(String singleQuoted) throws IOException {
        return (ObjectNode) new ObjectMapper().readTree(singleQuoted.replace('\'', '"'));
    }

    /** Whether the device action sets the attribute to this (numeric) value. */
    static boolean hasAttribute(JsonNode action, int id, String value) {
        for (JsonNode attribute : action.path("attributes")) {
            if (attribute.path("id").asInt() == id
                    && new java.math.BigDecimal(value).compareTo(new java.math.BigDecimal(attribute.path("value").asText())) == 0) {
                return true;
            }
        }
        return false;
    }

    // ---- acting as the user ----

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        AppHarness.settle(300);
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no " + root.getResources().getResourceEntryName(id), view);
        click(view);
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN);
        touch(view, t + 50, MotionEvent.ACTION_UP);
        AppHarness.settle(600);
    }

    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN);
        touch(view, t + 50, MotionEvent.ACTION_UP);
        touch(view, t + 150, MotionEvent.ACTION_DOWN);
        touch(view, t + 200, MotionEvent.ACTION_UP);
        AppHarness.settle(600);
    }

    private static void touch(View view, long time, int action) {
        dispatch(view, MotionEvent.obtain(time, time, action, view.getWidth() / 4f, view.getHeight() / 2f, 0));
    }

    /** Drags the slider's thumb to this fraction of its track. */
    static void drag(View slider, float fraction) {
        assertNotNull(slider);
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        dispatch(slider, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        dispatch(slider, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slider.getWidth() * fraction, y, 0));
        dispatch(slider, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, slider.getWidth() * fraction, y, 0));
        AppHarness.settle(300);
    }

    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the list's row that shows this text. */
    static void pickItem(AbsListView list, String text) {
        waitFor(text + " in the list", () -> rowOf(list, text) >= 0);
        int i = rowOf(list, text);
        int position = list.getFirstVisiblePosition() + i;
        list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
        AppHarness.settle(300);
    }

    private static int rowOf(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    // ---- reading the screen ----

    static <T extends View> T waitForView(String what, View root, Class<T> type) {
        waitFor(what, () -> find(root, type) != null);
        return find(root, type);
    }

    static boolean showsText(View view, String part) {
        for (String text : AppHarness.texts(view)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static List<View> shownChildren(ViewGroup group) {
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.add(group.getChildAt(i));
            }
        }
        return shown;
    }

    /** The text with the narrow and no-break spaces that time formats use made plain. */
    static String plainSpaces(CharSequence text) {
        return text.toString().replace('\u202f', ' ').replace('\u00a0', ' ');
    }

    static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("Timed out waiting for " + what, AppHarness.settleUntil(condition, 10000));
    }

    // ---- MainActivity's own steps that the switched-off paths take ----

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
