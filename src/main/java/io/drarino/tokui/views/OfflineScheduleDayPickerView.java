/*
 * Shows a row of day-of-week buttons and a summary of which days are picked. setupDayViews runs
 * from onFinishInflate after binding. It labels the buttons starting from Monday with locale names
 * and fills two lookup tables between Calendar day constants and child positions, which every
 * later method goes through. ViewSelectLogic tracks button selection, and each change redraws the
 * summary, tells the DayPickerPresenter and notifies value listeners. start must run before
 * selection changes arrive, because that subscriber and isValueSet use mPresenter, which only
 * start creates.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.presenters.DayPickerPresenter;
import io.drarino.tokui.presenters.OfflineSchedulePresenter;
import io.drarino.tokui.views.helpers.ViewSelectLogic;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class OfflineScheduleDayPickerView extends OfflineScheduleWizardPageView {
    private static final int DAY_NAME_VIEW_INDEX_0 = 2; // index of the first day name view in mDaySummaryContainer

    @Bind(R.id.day_picker_summary_container) ViewGroup mDaySummaryContainer;
    @Bind(R.id.day_picker_weekdays_text) TextView mWeekdaysText;
    @Bind(R.id.day_picker_weekends_text) TextView mWeekendsText;
    @Bind(R.id.day_picker_everyday_text) TextView mEverydayText;
    @Bind(R.id.offline_schedule_day_picker) ViewGroup mDayPicker;
    @Bind(R.id.day_picker_hint_text) View mHintView;

    /**
     * Indexed directly by a Calendar day constant, so slot 0 is never written and keeps its
     * default 0.
     */
    private int mDayToViewIndex[] = new int[8]; // Calendar days are [1..7]
    /**
     * Indexed by button position and holding the Calendar day constant placed there.
     */
    private int mViewIndexToDay[] = new int[7]; // Calendar days are [1..7]

    private DayPickerPresenter mPresenter;
    private ViewSelectLogic mDayPickerLogic;

    public OfflineScheduleDayPickerView(Context context) {
        super(context);
    }

    public OfflineScheduleDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleDayPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Used for the everyday case: hides every child from DAY_NAME_VIEW_INDEX_0 to the end of the
     * container.
     */
    private void hideDayNameViews() {
        int count = mDaySummaryContainer.getChildCount();
        for (int i = DAY_NAME_VIEW_INDEX_0; i < count; i++) {
            mDaySummaryContainer.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Hides five consecutive children starting at Monday's position. This relies on setupDayViews
     * placing Monday through Friday at positions 0..4, so children 2..6 are hidden.
     */
    private void hideWeekdayNameViews() {
        int i = mapDayToViewIndex(Calendar.MONDAY) + DAY_NAME_VIEW_INDEX_0;
        int end = i + 5;
        while (i < end) {
            mDaySummaryContainer.getChildAt(i).setVisibility(View.GONE);
            i += 1;
        }
    }

    /**
     * Saturday sits at position 5 and Sunday at 6, so this hides children 7 and 8.
     */
    private void hideWeekendNameViews() {
        int day = mapDayToViewIndex(Calendar.SUNDAY);
        mDaySummaryContainer.getChildAt(day + DAY_NAME_VIEW_INDEX_0).setVisibility(View.GONE);
        day = mapDayToViewIndex(Calendar.SATURDAY);
        mDaySummaryContainer.getChildAt(day + DAY_NAME_VIEW_INDEX_0).setVisibility(View.GONE);
    }

    private int mapDayToViewIndex(int day) {
        return mDayToViewIndex[day];
    }

    private int mapViewIndexToDay(int index) {
        return mViewIndexToDay[index];
    }

    public static OfflineScheduleDayPickerView newInstance(ViewGroup vg) {
        OfflineScheduleDayPickerView v;
        v = (OfflineScheduleDayPickerView)LayoutInflater.from(vg.getContext())
                .inflate(R.layout.view_offline_schedule_day_picker, vg, false);
        vg.addView(v);
        return v;
    }

    private void setupDayViews() {
        // Both arrays come from the default locale and are indexed by the Calendar day constant,
        // with index 0 unused.
        String[] shortNames = DateFormatSymbols.getInstance().getShortWeekdays();
        String[] longNames = DateFormatSymbols.getInstance().getWeekdays();

        int day = Calendar.MONDAY;
        int i = 0;
        for (int count = mDayPicker.getChildCount(); i < count; i++) {
            Button btn = (Button)mDayPicker.getChildAt(i);
            btn.setText(shortNames[day].toUpperCase());

            // Button i and summary label i + DAY_NAME_VIEW_INDEX_0 describe the same day, so the
            // button row and the label row keep one order.
            TextView tv = (TextView)mDaySummaryContainer.getChildAt(i + DAY_NAME_VIEW_INDEX_0);
            tv.setText(longNames[day]);

            mDayToViewIndex[day] = i;
            mViewIndexToDay[i] = day;

            // Advances to the next Calendar day, wrapping Saturday to Sunday. For example, 7
            // becomes (8 % 8) = 0, and max lifts that to 1 (SUNDAY). Other days just increment, so
            // the positions run Monday..Sunday = 0..6.
            day = Math.max(1, (day+1) % 8);
        }
    }

    /**
     * Picks one of three layouts: the hint alone when nothing is selected, only the everyday label
     * when all seven days are selected, or else the weekday and weekend groups decided
     * independently. For example, Mon–Fri plus Saturday shows the weekdays label, hides the
     * Mon–Fri names and the weekends label, shows Saturday's name and hides Sunday's.
     */
    private void updateSelectedDaySummary() {
        ArrayList<Integer> days = getDayPickerState();
        if (days.isEmpty()) {
            mHintView.setVisibility(View.VISIBLE);
            mDaySummaryContainer.setVisibility(View.GONE);
            return;
        }

        mHintView.setVisibility(View.GONE);
        mDaySummaryContainer.setVisibility(View.VISIBLE);

        // A size of 7 means every day, because getDayPickerState adds at most one entry per button
        // position.
        boolean everyday = days.size() == 7;
        if (everyday) {
            mEverydayText.setVisibility(View.VISIBLE);
            mWeekdaysText.setVisibility(View.GONE);
            mWeekendsText.setVisibility(View.GONE);
            hideDayNameViews();
            return;
        }

        mEverydayText.setVisibility(View.GONE);

        boolean weekdays = days.contains(Calendar.MONDAY)
                && days.contains(Calendar.TUESDAY)
                && days.contains(Calendar.WEDNESDAY)
                && days.contains(Calendar.THURSDAY)
                && days.contains(Calendar.FRIDAY);
        if (weekdays) {
            mWeekdaysText.setVisibility(View.VISIBLE);
            hideWeekdayNameViews();
        } else {
            mWeekdaysText.setVisibility(View.GONE);
            // Walks the five weekday labels. Subtracting the offset gives the button position,
            // which is mapped back to its day to test membership.
            for (int i = mapDayToViewIndex(Calendar.MONDAY) + DAY_NAME_VIEW_INDEX_0, n = i + 5; i < n; i += 1) {
                mDaySummaryContainer.getChildAt(i).setVisibility(days.contains(mapViewIndexToDay(i - DAY_NAME_VIEW_INDEX_0)) ? View.VISIBLE : View.GONE);
            }
        }

        boolean weekends = days.contains(Calendar.SATURDAY) && days.contains(Calendar.SUNDAY);
        if (weekends) {
            mWeekendsText.setVisibility(View.VISIBLE);
            hideWeekendNameViews();
        } else {
            mWeekendsText.setVisibility(View.GONE);

            // Show SUNDAY, if selected
            int i = mapDayToViewIndex(Calendar.SUNDAY);
            // mapViewIndexToDay(i) returns SUNDAY here, since i came from
            // mapDayToViewIndex(SUNDAY).
            mDaySummaryContainer.getChildAt(i + DAY_NAME_VIEW_INDEX_0).setVisibility(days.contains(mapViewIndexToDay(i)) ? View.VISIBLE : View.GONE);

            // Show SATURDAY, if selected
            i = mapDayToViewIndex(Calendar.SATURDAY);
            mDaySummaryContainer.getChildAt(i + DAY_NAME_VIEW_INDEX_0).setVisibility(days.contains(mapViewIndexToDay(i)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns ViewSelectLogic's per-position booleans into Calendar day constants ordered by button
     * position, so Monday comes first and Sunday last. The list is empty when nothing is selected.
     */
    public ArrayList<Integer> getDayPickerState() {
        boolean states[] = mDayPickerLogic.getState();

        ArrayList<Integer> list = new ArrayList<>(states.length);
        int day = 0;
        for (boolean state : states) {
            if (state) {
                list.add(mapViewIndexToDay(day));
            }
            day += 1;
        }

        return list;
    }

    @Override
    public boolean isValueSet() {
        // Answered by the presenter, so start must have run first.
        return mPresenter.hasSelectedDays();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before setupDayViews, which reads mDayPicker and mDaySummaryContainer.
        // The tables must be filled before ViewSelectLogic reports any change.
        ButterKnife.bind(this);
        setupDayViews();

        mDayPickerLogic = new ViewSelectLogic(mDayPicker);
        // On each selection change, the summary is redrawn, then the presenter updates, then the
        // page's value listeners are notified.
        mDayPickerLogic.getObservable().subscribe(new Action1<ViewSelectLogic>() {
            @Override
            public void call(ViewSelectLogic viewSelectLogic) {
                updateSelectedDaySummary();
                mPresenter.updateDayState();
                notifyValueChanged();
            }
        });

        Analytics.trackScreen("OfflineScheduleDayPickerView");
    }

    @Override
    public void onOfflineScheduleUpdate(OfflineScheduleEvent se) {
        // Schedule updates go straight to the presenter.
        mPresenter.onScheduleChanged(se);
    }

    /**
     * When enable is false, the button is also deselected. When enable is true, its existing
     * selection is kept.
     */
    public void setDayEnabled(int day, boolean enable) {
        int buttonId = mapDayToViewIndex(day);
        Button btn = (Button)mDayPicker.getChildAt(buttonId);
        btn.setEnabled(enable);
        btn.setSelected(enable && btn.isSelected());
    }

    /**
     * Deselects every button and then selects each listed day. A null list leaves all buttons
     * deselected. The summary is then redrawn explicitly.
     */
    public void setDayPickerState(ArrayList<Integer> dayList) {
        for (int day = 0, count = mDayPicker.getChildCount(); day < count; day += 1) {
            ((Button)mDayPicker.getChildAt(day)).setSelected(false);
        }
        if (dayList != null) {
            for (int day : dayList) {
                ((Button)mDayPicker.getChildAt(mapDayToViewIndex(day))).setSelected(true);
            }
        }
        updateSelectedDaySummary();
    }

    /**
     * Runs the base start, then creates and starts a DayPickerPresenter bound to this view and the
     * given state and schedule. Returns this so calls can be chained.
     */
    public OfflineScheduleDayPickerView start(OfflineSchedulePresenter.ScheduleState scheduleState, OfflineSchedule schedule) {
        super.start();
        mPresenter = new DayPickerPresenter(this, scheduleState, schedule);
        mPresenter.start();

        return this;
    }

    @Override
    public void stop() {
        mPresenter.stop();
    }
}
