package io.drarino.tokui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.kenmore.airconditioner.R;



import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.DeviceEventStreamHolder;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.adapters.DeviceModelPagerAdapter;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.views.DeviceCardView;
import standin.cloud.CloudDevices;
import standin.cloud.StandInCloud;

/**
 * The user of the device card tests: signs in through the gate to the device browser, turns the
 * card's pages by their dots, reads what the screen shows (the top-most window first, as popups
 * and dialogs are), and taps, types and drags with the finger. A drag goes to the window at the
 * view's place, as the screen delivers touches.
 */
class CardUser {

    static final String DEVICE = StandInCloud.SEEDED_DEVICE_ID;

    final StandInCloud cloud;
    MainActivity activity;

    CardUser(StandInCloud cloud) {
        this.cloud = cloud;
    }

    /**
     * From the start: the gate, sign in as the seeded user, and wait for the device's card. The
     * host has granted location and camera, so no permission prompt stands in the way, and the
     * user has the Bluetooth hub off in the settings: these jobs go through the cloud.
     */
    MainActivity signInToTheBrowser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        AppPreferences.setHubbyEnabled(RuntimeEnvironment.getApplication(), false);
        activity = AppHarness.launch();
        AppHarness.signIn(activity, StandInCloud.SEEDED_EMAIL, StandInCloud.SEEDED_PASSWORD);
        waitFor("the device card", () -> card() != null && shows("Bedroom AC"));
        return activity;
    }

    /** Leaves the app as onPause does (the event stream stops) and stops the cloud. */
    void close() {
        if (DeviceEventStreamHolder.getEventStream() != null) {
            DeviceEventStreamHolder.getEventStream().stop();
        }
        if (activity != null) {
            activity.finish();
        }
        cloud.stop();
    }

    View root() {
        return AppHarness.root(activity);
    }

    DeviceCardView card() {
        return find(root(), DeviceCardView.class);
    }

    /** The device as the app holds it. */
    DeviceModel model() {
        return DeviceCollectionHolder.getDevices().getModel(DEVICE);
    }

    /** The device as the stand-in cloud holds it. */
    CloudDevices.Device device() {
        return cloud.state().devices.get(DEVICE);
    }

    /** Taps the card's page dot for the page and waits until the page has slid in. */
    View showPage(DeviceCardView.Page page) {
        ViewPager pager = card().findViewById(R.id.device_card_viewpager);
        int position = ((DeviceModelPagerAdapter) pager.getAdapter()).indexOfTag(page);
        assertTrue("The card has no " + page + " page", position >= 0);
        ViewGroup dots = card().findViewById(R.id.indicator_container);
        tap(dots.getChildAt(position));
        List<View> shown = new ArrayList<>();
        // The pager slides a step on each frame it draws; the test's screen draws no frames, so
        // the frames' scroll step is run here.
        waitFor("the " + page + " page", () -> {
            pager.computeScroll();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child.getTag() == page && child.getLeft() == pager.getScrollX()) {
                    shown.add(child);
                    return true;
                }
            }
            return false;
        });
        return shown.get(0);
    }

    // ---- what the screen shows ----

    boolean shows(String text) {
        return findShownText(text) != null;
    }

    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    /** The app's windows, the top-most (a popup, a dialog) first. */
    static List<View> windows() {
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        Collections.reverse(windows);
        return windows;
    }

    /** The view showing the text in the top-most window that shows it, or null. */
    static TextView findShownText(String text) {
        for (View window : windows()) {
            TextView found = findText(window, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of the type, depth first. */
    static <T extends View> T find(View view, Class<T> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the finger ----

    void tap(View view) {
        assertNotNull(view);
        assertTrue("Not on screen: " + view, view.isShown());
        view.performClick();
        AppHarness.settle(200);
    }

    /** Taps what shows the text in the top-most window that shows it. */
    void tapText(String text) {
        TextView view = findShownText(text);
        assertNotNull("Nothing on screen says " + text, view);
        tap(clickable(view));
    }

    /** Taps what shows the text within the view. */
    void tapText(View within, String text) {
        TextView view = findText(within, text);
        assertNotNull("Nothing there says " + text + ": " + AppHarness.texts(within), view);
        tap(clickable(view));
    }

    /** What takes a tap on the view: the view, or the nearest clickable view around it. */
    static View clickable(View view) {
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        return clickable;
    }

    /**
     * Puts the finger on the view at the first point (x, y within the view), moves it through the
     * others and lifts it at the last.
     */
    void drag(View view, float[]... points) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = (i == 0) ? MotionEvent.ACTION_DOWN : (i == points.length - 1) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, action, at[0] + points[i][0], at[1] + points[i][1], 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            AppHarness.settle(20);
        }
        AppHarness.settle(200);
    }

    /** Drags a bar's thumb from where it is to the fraction of the bar's width. */
    void dragBar(View bar, double fromFraction, double toFraction) {
        float y = bar.getHeight() / 2f;
        float from = (float) (bar.getWidth() * fromFraction);
        float to = (float) (bar.getWidth() * toFraction);
        drag(bar, new float[] {from, y}, new float[] {(from + to) / 2, y}, new float[] {to, y});
    }

    void waitFor(String what, BooleanSupplier condition) {
        if (!AppHarness.settleUntil(condition, 15000)) {
            throw new AssertionError("Timed out waiting for " + what + "; the screen shows " + AppHarness.texts(root()));
        }
    }
}
