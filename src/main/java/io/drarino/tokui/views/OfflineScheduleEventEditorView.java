/*
 * Editor for one offline schedule event: a single weekday, a time of day, a container for device
 * action controls, and cancel, save and remove buttons. `start` labels the day buttons for the
 * locale's first day of the week and builds the mapping between Calendar day constants and button
 * positions. It then creates an EventEditorPresenter and starts it with the event and device
 * model. The day getters and setters translate through that mapping, so they give correct results
 * only after `start`. `stop` pauses the presenter and detaches the view. The click handlers and
 * observables all go through the presenter.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.presenters.EventEditorPresenter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class OfflineScheduleEventEditorView extends FrameLayout {

    @Bind(R.id.offline_event_day_picker)                SegmentControl mDayPicker;
    @Bind(R.id.offline_event_time_picker)               TimePicker mTimePicker;
    @Bind(R.id.offline_event_action_control_container)  ViewGroup mAtributeControlContainer;
    @Bind(R.id.offline_event_remove_button)             Button mRemoveButton;

    /**
     * Indexed by Calendar day constants 1 to 7, with slot 0 unused, hence length 8. Each value is
     * a button position.
     */
    private int [] mDayToViewIndex  = new int[8];
    /**
     * The reverse lookup: button position 0 to 6 gives a Calendar day constant.
     */
    private int [] mViewIndexToDay  = new int[7];
    private EventEditorPresenter mPresenter;


    public static OfflineScheduleEventEditorView newInstance(ViewGroup parent) {
        OfflineScheduleEventEditorView view = (OfflineScheduleEventEditorView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_offline_schedule_event_editor, parent, false);
        parent.addView(view);
        return view;
    }

    public OfflineScheduleEventEditorView(Context context) {
        super(context);
    }

    public OfflineScheduleEventEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleEventEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // Both flags together make the picker hold exactly one selected day, which
        // `getSelectedDay` relies on.
        mDayPicker.setAtLeaseOneMustBeSelected(true);
        mDayPicker.setAtMostOneMustBeSelected(true);
        mDayPicker.setSegmentOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any segment tap forwards to the presenter. The presenter exists only after
                // `start`, so a tap before then would throw.
                mPresenter.onStop();
            }
        });

        Analytics.trackView("OfflineScheduleEventEditorView");
    }

    public void setRemoveButtonVisible(boolean visible) {

        mRemoveButton.setVisibility(visible ? VISIBLE : GONE);
    }

    private int mapDayToViewIndex(int day) {
        // Until `updateDays` runs, both arrays hold zeros, so every day maps to button 0.
        return mDayToViewIndex[day];
    }
    private int mapViewIndexToDay(int index) {
        return mViewIndexToDay[index];
    }

    private void updateDays() {
        Calendar cal = Calendar.getInstance();
        // The first day comes from the default locale, for example Sunday (1) in the US or Monday
        // (2) in much of Europe.
        int firstDayOfWeek = cal.getFirstDayOfWeek();

        String [] shortDaysOfWeek = DateFormatSymbols.getInstance().getShortWeekdays();

        int numChildren = mDayPicker.getChildCount();
        for(int i = 0; i < numChildren; i++) {
            // The short weekday array is indexed by the same Calendar constants. Only the first
            // letter, uppercased, is shown, so "Mon" becomes "M".
            String name = shortDaysOfWeek[firstDayOfWeek];
            name = name.toUpperCase().substring(0, 1);

            Button button = (Button) mDayPicker.getChildAt(i);
            button.setText(name);

            // Both mappings are filled in one pass, so they stay inverse to each other. This
            // assumes the picker has 7 children.
            mDayToViewIndex[firstDayOfWeek] = i;
            mViewIndexToDay[i] = firstDayOfWeek;

            // Calendar days run 1..7, so wrap back to 1 after the last day
            firstDayOfWeek = Math.max(1, (firstDayOfWeek + 1) % 8);
        }
    }

    /**
     * The result lists Calendar day constants in button order. For example, with a Monday-first
     * locale, only button 6 selected gives [1], Sunday.
     */
    public ArrayList<Integer> getDayPickerState() {
        boolean [] state = mDayPicker.getState();
        ArrayList<Integer> ret = new ArrayList<>(state.length);

        int i = 0;
        for(boolean selected : state) {
            if(selected)
                ret.add(mapViewIndexToDay(i));
            i++;
        }

        return ret;
    }

    public int getSelectedDay() {
        ArrayList<Integer> state = getDayPickerState();
        // Returns -1 when nothing is selected. With the exactly-one rule, the list normally holds
        // a single day.
        return (state.size() > 0) ? state.get(0) : -1;
    }

    public int getSelectedHour() {
        // TimePicker reports the hour in 24-hour form, 0 to 23, regardless of how it displays it.
        return mTimePicker.getCurrentHour();
    }

    public int getSelectedMinute() {
        return mTimePicker.getCurrentMinute();
    }

    /**
     * Every button is deselected first, so the result matches `days` exactly. A null array leaves
     * all days cleared.
     */
    public void setDayPickerState(int [] days) {
        int numChildren = mDayPicker.getChildCount();
        for(int i = 0; i < numChildren; i++) {
            Button button = (Button) mDayPicker.getChildAt(i);
            button.setSelected(false);
        }

        if(days != null) {
            for (int day : days) {
                Button button = (Button) mDayPicker.getChildAt(mapDayToViewIndex(day));
                button.setSelected(true);
            }
        }
    }

    public void setSelectedDayAndTime(int day, int hour, int minute) {
        // The picker is cleared before the one day is selected, which keeps the exactly-one rule.
        mDayPicker.clear();
        mDayPicker.setSelected(mapDayToViewIndex(day), true);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }

    public ViewGroup getAttributeControlContainer() {
        return mAtributeControlContainer;
    }

    public void start(OfflineScheduleEvent event, DeviceModel deviceModel) {
        // The day mapping is built before the presenter starts, so any day lookup it makes during
        // start uses the locale order.
        updateDays();

        mPresenter = new EventEditorPresenter(this);
        mPresenter.start(event, deviceModel);
    }

    public void stop() {
        // The presenter is paused before the view leaves its parent. The parent check lets `stop`
        // run when the view is already detached.
        mPresenter.onPause();

        if(getParent() != null)
            ((ViewGroup)getParent()).removeView(this);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.offline_schedule_cancel)
    void onClickCancel(View v) {
        // Cancel, save and remove only delegate. Each requires `start` to have created the
        // presenter.
        mPresenter.complete();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.offline_schedule_save)
    void onClickSave(View v) {
        mPresenter.save();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.offline_event_remove_button)
    void onClickRemove(View button) {
        mPresenter.remove();
    }

    public Observable<EventEditorPresenter.EditorAction> getObservable() {
        // Callers learn of the editor's outcome through this stream, available only after `start`.
        return mPresenter.getObservable();
    }

    public OfflineScheduleEvent getEvent() {
        return mPresenter.getEvent();
    }

    public boolean onBackPressed() {
        // Returns the presenter's pending-changes flag unchanged.
        return mPresenter.hasPendingChanges();
    }

}
