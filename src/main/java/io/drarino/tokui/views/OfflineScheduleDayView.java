/*
 * Screen for one day of the offline schedule. An embedded OfflineScheduleDayEditorView shows the
 * day's events, while the panel around it switches between three exclusive modes: day details, an
 * event's time, or a new start time. Each show method hides the other two groups. start routes
 * editor events into a DayPresenter that receives this view. The clear actions ask for
 * confirmation in a PopupDialog first. Creating a start time opens an OfflineScheduleWizardView in
 * the parent group, with at most one open at a time, and it is torn down on completion or when
 * this screen stops.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.presenters.DayPresenter;
import io.drarino.tokui.presenters.OfflineScheduleDayEditorPresenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OfflineScheduleDayView extends ScreenView {

    @Bind(R.id.base_container) ViewGroup mBaseContainer;
    @Bind(R.id.day_name_large_text) TextView mDayNameLargeText;
    @Bind(R.id.detail_day_name_text) TextView mDetailDayNameText;
    @Bind(R.id.detail_time_span_text) TextView mDetailTimeSpanText;
    @Bind(R.id.event_detail_container) View mEventDetailContainer;
    @Bind(R.id.create_start_time_day_name_text) TextView mCreateStartTimeDayNameText;
    @Bind(R.id.create_start_time_text) TextView mCreateStartTimeText;
    @Bind(R.id.day_editor) OfflineScheduleDayEditorView mDayEditorView;
    @Bind(R.id.clear_schedule_button) View mClearScheduleButton;
    @Bind(R.id.clear_time_button) View mClearTimeButton;
    @Bind(R.id.create_start_time_button) View mCreateStartTimeButton;
    @Bind(R.id.create_start_time_container) View mCreateStartTimeContainer;

    /**
     * Formats hour without a leading zero, minutes and an AM/PM marker in the US locale. Callers
     * lowercase the result, so 14:05 shows as "2:05pm".
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("h:mma", Locale.US);

    private DayPresenter mPresenter;
    private OfflineScheduleWizardView mOfflineScheduleView;
    /**
     * Holds the subscription to the wizard's observable so stopOfflineSchedule can unsubscribe it.
     */
    private Subscription mOfflineScheduleSubscription;

    public OfflineScheduleDayView(Context context) {
        super(context);
    }

    public OfflineScheduleDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The day-details group is the large day name plus the clear-schedule button.
     */
    private void hideDayDetails() {
        mDayNameLargeText.setVisibility(View.GONE);
        mClearScheduleButton.setVisibility(View.GONE);
    }

    /**
     * The event group is the detail container plus the clear-time button.
     */
    private void hideEventDetails() {
        mEventDetailContainer.setVisibility(View.GONE);
        mClearTimeButton.setVisibility(View.GONE);
    }

    /**
     * The set-point group is the create button plus its container.
     */
    private void hideSetPoint() {
        mCreateStartTimeButton.setVisibility(View.GONE);
        mCreateStartTimeContainer.setVisibility(View.GONE);
    }

    public static OfflineScheduleDayView newInstance(View rootView) {
        return (OfflineScheduleDayView)ScreenView.inflateView(R.layout.view_offline_schedule_day, rootView);
    }

    /**
     * The null check means a second call does nothing. This matters because both wizard completion
     * and stop reach this method.
     */
    private void stopOfflineSchedule() {
        if (mOfflineScheduleView != null) {
            mOfflineScheduleView.stop();
            mOfflineScheduleView = null;
            mOfflineScheduleSubscription = RxUtils.safeUnsubscribe(mOfflineScheduleSubscription);
        }
    }

    /**
     * mPresenter is created in start, so start must run before this.
     */
    public Observable<Object> getObservable() {
        return mPresenter.events();
    }

    @Override
    public boolean onBackPressed() {
        return mPresenter.onBackPressed();
    }

    @OnClick(R.id.clear_schedule_button)
    /* package */ void onClickClearSchedule() {
        // Only the dialog button carrying R.id.clear_schedule_button triggers refreshEvents;
        // cancel does nothing. The dialog button reuses that id, which is how the subscriber tells
        // the buttons apart.
        PopupDialog.create(this)
                .setMessage(R.string.offline_clear_schedule_confirm)
                .addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps)
                .addButton(R.id.clear_schedule_button, R.string.offline_schedule_clear_schedule)
                .show()
                .getObservable()
                .subscribe(new Action1<View>() {
                    @Override
                    public void call(View view) {
                        if (view.getId() == R.id.clear_schedule_button) {
                            mPresenter.refreshEvents();
                        }
                    }
                });
    }

    @OnClick(R.id.clear_time_button)
    /* package */ void onClickClearTime() {
        // Same pattern as clearing the schedule: only the R.id.clear_time_button choice reaches
        // clearEvent.
        PopupDialog.create(this)
                .setMessage(R.string.offline_clear_time_confirm)
                .addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps)
                .addButton(R.id.clear_time_button, R.string.offline_schedule_clear_time)
                .show()
                .getObservable()
                .subscribe(new Action1<View>() {
                    @Override
                    public void call(View view) {
                        if (view.getId() == R.id.clear_time_button) {
                            mPresenter.clearEvent();
                        }
                    }
                });
    }

    @OnClick(R.id.scheduler_close)
    /* package */ void onClickClose() {
        // Closing stops the whole screen, which also tears down any open wizard.
        stop();
    }

    @OnClick(R.id.create_start_time_button)
    /* package */ void onClickCreateStartTime() {
        mPresenter.startOfflineSchedule();
    }

    @OnClick(R.id.base_container)
    /* package */ void onClickEmptySpace() {
        // A tap on empty space drops the editor's current selection.
        mDayEditorView.clearSelection();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        Analytics.trackScreen("OfflineScheduleDayView");
    }

    public void selectEvent(OfflineScheduleEvent event) {
        mDayEditorView.selectEvent(event);
    }

    public void setClearButtonsEnabled(boolean enable) {
        mClearScheduleButton.setEnabled(enable);
        // Disabled buttons are drawn at half opacity; enabled ones are fully opaque.
        mClearScheduleButton.setAlpha(enable ? 1.0f : 0.5f);
        mClearTimeButton.setEnabled(enable);
        mClearTimeButton.setAlpha(enable ? 1.0f : 0.5f);
    }

    /**
     * The same day label is written into all three mode groups, so whichever mode is visible shows
     * the day.
     */
    public void setDayText(String text) {
        mDayNameLargeText.setText(text);
        mDetailDayNameText.setText(text);
        mCreateStartTimeDayNameText.setText(text);
    }

    public void showDayDetails() {
        hideEventDetails();
        hideSetPoint();

        mDayNameLargeText.setVisibility(View.VISIBLE);
        mClearScheduleButton.setVisibility(View.VISIBLE);
    }

    public void showEventDetails(OfflineScheduleEvent event) {
        Calendar cal = event.getCalendar();
        // The event's time comes from its Calendar, so display goes through showEventTime.
        showEventTime(cal.getTime());
    }

    public void showEventTime(Date d) {
        hideDayDetails();
        hideSetPoint();

        mEventDetailContainer.setVisibility(View.VISIBLE);
        mClearTimeButton.setVisibility(View.VISIBLE);

        String timeString = mTimeFormat.format(d).toLowerCase();
        mDetailTimeSpanText.setText(timeString);
    }

    public void showSetPoint(OfflineScheduleDayEditorPresenter.TimeOfDay tod) {
        hideEventDetails();
        hideDayDetails();

        mCreateStartTimeButton.setVisibility(View.VISIBLE);
        mCreateStartTimeContainer.setVisibility(View.VISIBLE);

        // Starts from the current moment and replaces hour (0–23) and minute; only those appear in
        // the format. For example, hour 7, minute 30 shows "7:30am".
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, tod.hour);
        cal.set(Calendar.MINUTE, tod.minute);
        String timeString = mTimeFormat.format(cal.getTime()).toLowerCase();
        mCreateStartTimeText.setText(timeString);
    }

    /**
     * The editor is started and its events subscribed before mPresenter is created and bound to
     * the day. The handlers read mPresenter only when an event arrives.
     */
    public void start(int day, OfflineSchedule scheduler) {
        mDayEditorView.start(day, scheduler);
        mDayEditorView.getEventObservable().subscribe(new Action1<OfflineScheduleDayEditorPresenter.ScheduleEvent>() {
            @Override
            public void call(OfflineScheduleDayEditorPresenter.ScheduleEvent se) {
                // Dragging the start time previews a set point, and selecting a set point shows
                // its event. Moving a set point shows the live time, and finishing the move
                // commits the new time. Other event types are ignored.
                switch (se.type) {
                    case START_TIME_MOVE:
                        mPresenter.showSetPoint(se.time);
                        break;
                    case SET_POINT_SELECT:
                        mPresenter.showEvent(se.setPoint);
                        break;
                    case SET_POINT_MOVE:
                        mPresenter.showEventTime(se.setPoint, se.time);
                        break;
                    case SET_POINT_MOVE_COMPLETE:
                        mPresenter.refreshSchedule(se.setPoint, se.time);
                        break;
                    default:
                        break;
                }
            }
        });

        mPresenter = new DayPresenter(this);
        mPresenter.bindDay(day, scheduler);
    }

    public void startOfflineSchedule(int day, int hour, int minute, DeviceModel dm) {
        // Opens a wizard only if none is open, so repeat taps are ignored while one is showing.
        // The wizard is added to this view's parent, which must be a ViewGroup.
        if (mOfflineScheduleView == null) {
            mOfflineScheduleView = OfflineScheduleWizardView.newInstance((ViewGroup)getParent());
            mOfflineScheduleView.start(dm, day, hour, minute);
            mOfflineScheduleSubscription = mOfflineScheduleView.getObservable()
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            mDayEditorView.clearSelection();
                            stopOfflineSchedule();
                        }
                    })
                    .subscribe();
        }
    }

    @Override
    public void stop() {
        // The presenter is stopped first, then any open wizard, then the base screen.
        mPresenter.stop();
        stopOfflineSchedule();
        super.stop();
    }

    public void updateScheduler(OfflineSchedule scheduler) {
        // The editor receives the new schedule before the presenter refreshes, so both work from
        // the same schedule.
        mDayEditorView.updateScheduler(scheduler);
        mPresenter.refreshEvent(scheduler);
    }

}
