package io.drarino.tokui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.kenmore.airconditioner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.tokui.AppHarness;
import io.drarino.tokui.views.DeviceCardView;
import io.drarino.tokui.views.OfflineScheduleDayButton;
import io.drarino.tokui.views.OfflineScheduleDayEditorView;
import io.drarino.tokui.views.OfflineScheduleWizardView;
import io.drarino.tokui.views.SwitchView;
import standin.cloud.StandInCloud;

/**
 * The offline schedule from the device card (MainActivity signed in through the gate): the
 * schedule summary page, a day's clock editor and the wizard, ending with the schedule in the
 * device's schedule attributes in the stand-in cloud (the format of
 * io.drarino.sdk.scheduler.OfflineSchedule). Then the summary's master switch and a full
 * schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScheduleJobsTest {

    /**
     * Attribute id whose value the tests read and write as "1" (schedule on) or "0" (off).
     */
    private static final int FLAGS = OfflineSchedule.ENABLED_ATTRIBUTE_ID;
    /**
     * Attribute id of the first schedule slot; slot i lives at SLOT_1 + i, so the second slot is
     * 59012.
     */
    private static final int SLOT_1 = 59011;
    /** Monday 07:00 on the device: cool, 22 °C, fan medium. */
    private static final String MONDAY_EVENT = "2 07:00 1=1 2=0 3=22.0 5=2";

    /**
     * A fresh cloud and user are made in setUp for each test, so no seeded attributes carry over
     * between tests.
     */
    private StandInCloud cloud;
    private CardUser user;

    @Before
    public void setUp() throws Exception {
        cloud = AppHarness.startCloud();
        user = new CardUser(cloud);
    }

    @After
    public void tearDown() {
        user.close();
    }

    /** The device's schedule before the app starts: the slot texts from the first slot on. */
    private void deviceSchedule(boolean enabled, String... slots) {
        // Keys are the attribute ids as decimal strings, the same keys the assertions later read
        // through value().
        user.device().attributes.put(Integer.toString(FLAGS), enabled ? "1" : "0");
        // Slots fill consecutive ids from SLOT_1, so with two slots the ids are 59011 and 59012.
        for (int i = 0; i < slots.length; i++) {
            user.device().attributes.put(Integer.toString(SLOT_1 + i), slots[i]);
        }
    }

    private static String slot(int dayOfWeek, int hour, int minute, String values) {
        // The day and time are converted to the device's calendar, and the expected text uses the
        // converted fields rather than the arguments.
        Calendar onDevice = OfflineSchedule.toCalendar(dayOfWeek, hour, minute);
        // The result has the form "day HH:MM values", for example "3 07:30 1=1 ..." when the
        // converted day is Calendar's Tuesday (3) and the time is 07:30.
        return String.format(Locale.US, "%d %02d:%02d %s", onDevice.get(Calendar.DAY_OF_WEEK),
                onDevice.get(Calendar.HOUR_OF_DAY), onDevice.get(Calendar.MINUTE), values);
    }

    /** Opens the day's clock editor from the schedule page's day buttons. */
    private OfflineScheduleDayEditorView openDay(int dayOfWeek, String dayName) {
        View schedule = user.showPage(DeviceCardView.Page.SCHEDULE);
        // The seven day buttons are checked in order, and each one whose getDay equals dayOfWeek
        // is tapped.
        for (int id : new int[] {R.id.offline_schedule_day_0, R.id.offline_schedule_day_1, R.id.offline_schedule_day_2,
                R.id.offline_schedule_day_3, R.id.offline_schedule_day_4, R.id.offline_schedule_day_5, R.id.offline_schedule_day_6}) {
            OfflineScheduleDayButton button = schedule.findViewById(id);
            if (button.getDay() == dayOfWeek) {
                user.tap(button);
            }
        }
        // Waits for both the day's name and the editor, because the editor can be found only after
        // the tap has been handled.
        user.waitFor("the day editor", () -> user.shows(dayName) && CardUser.find(user.root(), OfflineScheduleDayEditorView.class) != null);
        return CardUser.find(user.root(), OfflineScheduleDayEditorView.class);
    }

    /** Touches the clock's ring at the hour and minute (midnight at the top, clockwise). */
    private void touchRing(OfflineScheduleDayEditorView ring, int hour, int minute) {
        // Converts the time to a share of the 24-hour day in degrees, then subtracts 90 so that
        // midnight sits at the top; for 7:30 this is 450/1440 × 360 − 90 = 22.5°.
        double angle = Math.toRadians((hour * 60 + minute) / (24.0 * 60) * 360 - 90);
        float x = (float) (ring.getWidth() / 2.0 + ring.getRadius() * Math.cos(angle));
        // Adding sin to y, with screen y growing downward, makes increasing angles run clockwise
        // around the view's centre at the clock's radius.
        float y = (float) (ring.getHeight() / 2.0 + ring.getRadius() * Math.sin(angle));
        // A drag whose start and end are the same point acts as one touch at that spot.
        user.drag(ring, new float[] {x, y}, new float[] {x, y});
    }

    /** The wizard page on screen. */
    private View wizardPage() {
        OfflineScheduleWizardView wizard = CardUser.find(user.root(), OfflineScheduleWizardView.class);
        ViewPager pager = wizard.findViewById(R.id.scheduler_wizard_viewpager);
        // Brings scrollX up to date with any running page scroll before the pages are compared
        // with it.
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager holds several pages as children; the page in view is the one whose left
            // edge equals the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        // Thrown when no page lines up with the scroll offset.
        throw new AssertionError("No wizard page on screen");
    }

    private void next(String nextPageText) {
        user.tap(wizardPage().findViewById(R.id.offline_schedule_next_button));
        // Waits until the page in view carries the text of the expected next page.
        user.waitFor("the next page", () -> CardUser.findText(wizardPage(), nextPageText) != null);
    }

    @Test
    public void aTimeAddedOnTheDayEditorIsWrittenToTheDeviceThroughTheWizard() {
        // The Monday event takes the first slot, so the new event is expected in the second.
        deviceSchedule(true, MONDAY_EVENT);
        user.signInToTheBrowser();

        OfflineScheduleDayEditorView ring = openDay(Calendar.TUESDAY, "Tuesday");
        touchRing(ring, 7, 30);
        assertTrue(user.shows("7:30am"));
        user.tap(user.root().findViewById(R.id.create_start_time_button));

        user.waitFor("the wizard", () -> CardUser.find(user.root(), OfflineScheduleWizardView.class) != null);
        user.tapText(wizardPage(), "Cool");
        next("Choose the set temperature to use at this time");
        // 22 °C: 6 of the 14 degrees of the bar's track (12 dp from each end).
        View bar = wizardPage().findViewById(R.id.temperature_seekbar);
        // Takes 24 px off each end of the bar; at xhdpi (density 2) that is the 12 dp of the
        // comment above.
        float track = bar.getWidth() - 2 * 24f;
        // Drags from 20% of the bar's width to the point 6/14 of the way along the track.
        user.dragBar(bar, 0.2, (24f + track * 6 / 14) / bar.getWidth());
        // 22 °C is 71.6 °F, which shows rounded as 72°F.
        assertTrue(AppHarness.texts(wizardPage()).contains("72°F"));
        next("Choose the fan speed to use at this time");
        // "High" is expected as 5=3 in the written slot, where Monday's medium is 5=2.
        user.tapText(wizardPage(), "High");
        user.tap(wizardPage().findViewById(R.id.offline_schedule_done_button));

        String tuesday = slot(Calendar.TUESDAY, 7, 30, "1=1 2=0 3=22.0 5=3");
        // Waits for the new event in the second slot, then checks that the first slot is
        // unchanged, the third is empty and the schedule is still enabled.
        user.waitFor("the schedule on the device", () -> tuesday.equals(user.device().value(SLOT_1 + 1)));
        assertEquals(MONDAY_EVENT, user.device().value(SLOT_1));
        assertEquals("", user.device().value(SLOT_1 + 2));
        assertEquals("1", user.device().value(FLAGS));
        // The wizard has closed, and the day's clock shows the new time.
        user.waitFor("the day's clock", () -> CardUser.find(user.root(), OfflineScheduleWizardView.class) == null
                && ring.getChildCount() == 1 && Integer.valueOf(7 * 3600 + 30 * 60).equals(ring.getChildAt(0).getTag()));
    }

    @Test
    public void theSummarysMasterSwitchTurnsTheDevicesScheduleOffAndOn() {
        deviceSchedule(true, MONDAY_EVENT);
        user.signInToTheBrowser();
        SwitchView master = user.showPage(DeviceCardView.Page.SCHEDULE).findViewById(R.id.schedule_master_switch);
        assertTrue(master.isOn());

        // Each tap should flip only the flag: off and then on again, with the Monday slot text
        // left as it was.
        user.tap(master);
        user.waitFor("the schedule off on the device", () -> "0".equals(user.device().value(FLAGS)));
        user.tap(master);
        user.waitFor("the schedule on on the device", () -> "1".equals(user.device().value(FLAGS)));
        assertEquals(MONDAY_EVENT, user.device().value(SLOT_1));
    }

    // ---- a rule the jobs rest on ----

    @Test
    public void aFullScheduleTakesNoNewTimeOnTheDayEditor() {
        // Eight slots, treated by this test as the schedule's limit: the day is 2 + i % 5 (Monday
        // to Friday, repeating), and the hour is "0" followed by i, which gives 00 to 07; i = 5
        // gives "2 05:00 1=1".
        String[] full = new String[8];
        for (int i = 0; i < full.length; i++) {
            full[i] = String.format(Locale.US, "%d 0%d:00 1=1", 2 + i % 5, i);
        }
        deviceSchedule(true, full);
        // Copies the seeded attributes so the last assertion can show that nothing was written.
        Map<String, String> before = new HashMap<>(user.device().attributes);
        user.signInToTheBrowser();

        // Saturday has no seeded event, so the touch asks for a new time.
        OfflineScheduleDayEditorView ring = openDay(Calendar.SATURDAY, "Saturday");
        touchRing(ring, 7, 30);

        // A full schedule shows the max-slots toast, keeps the create button hidden, opens no
        // wizard and leaves every attribute as seeded.
        assertEquals(user.activity.getString(R.string.offline_schedule_max_slots_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(user.root().findViewById(R.id.create_start_time_button).isShown());
        assertNull(CardUser.find(user.root(), OfflineScheduleWizardView.class));
        assertEquals(before, user.device().attributes);
    }
}
