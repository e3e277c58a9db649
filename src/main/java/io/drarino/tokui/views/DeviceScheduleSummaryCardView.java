/*
 * Shows a summary card of a device's offline schedule: seven day buttons over a schedule
 * container, plus an empty-state view, a master switch and a create button. Clicks and switch
 * toggles go to a DeviceScheduleSummaryPresenter. The public show and set methods switch between
 * the schedule and empty states and set the controls. startDayView opens a day view, and
 * updateScheduler keeps that view's schedule current. start creates the presenter and resets its
 * schedule; until then, clicks, toggles, getObservable and updateDeviceModel have no presenter to
 * reach.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;
import rx.Observable;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.tokui.presenters.DeviceScheduleSummaryPresenter;

public class DeviceScheduleSummaryCardView extends ColoredFrameLayout implements DeviceModelUpdater {

    @Bind(R.id.offline_schedule_days)           ViewGroup mDayContainer;
    @Bind(R.id.scheduler_container)             View mSchedulerContainer;
    @Bind(R.id.empty_schedule)                  View mEmptyScheduleView;
    @Bind(R.id.schedule_master_switch)          SwitchView mMasterSwitch;
    @Bind(R.id.offline_schedule_button)         Button mCreateOfflineScheduleButton;

    private DeviceScheduleSummaryPresenter mPresenter;

    /**
     * Null until startDayView runs, and updateScheduler does nothing while it is null; each
     * startDayView call replaces it.
     */
    private OfflineScheduleDayView mScheduleDayView;

    public DeviceScheduleSummaryCardView(Context context) {
        super(context);
    }

    public DeviceScheduleSummaryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceScheduleSummaryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupDayButtons() {
        // Day values run from 1 to 7: the buttons get 2, 3, ... and the last one wraps to 1
        int count = mDayContainer.getChildCount();
        for (int i=0; i<count; i++) {
            OfflineScheduleDayButton dayButton = (OfflineScheduleDayButton) mDayContainer.getChildAt(i);
            // With seven buttons, i = 0 gives 2 and i = 5 gives 7, while i = 6 gives 8 % 8 = 0,
            // which max raises to 1. Every child must be an OfflineScheduleDayButton or the cast
            // fails.
            int day = (i + 2) % 8;
            dayButton.setDay(Math.max(1, day));
        }
    }

    public Observable<DeviceScheduleSummaryPresenter.ScheduleClickEvent> getObservable() {
        return mPresenter.getObservable();
    }

    @OnClick({R.id.offline_schedule_button})
    void onClickButton(View button) {
        // The button's id tells the presenter which button was pressed; only the create button is
        // routed here.
        mPresenter.onItemClick(button.getId());
    }

    @OnClick({
            R.id.offline_schedule_day_0,
            R.id.offline_schedule_day_1,
            R.id.offline_schedule_day_2,
            R.id.offline_schedule_day_3,
            R.id.offline_schedule_day_4,
            R.id.offline_schedule_day_5,
            R.id.offline_schedule_day_6,
    })
    void onClickDay(OfflineScheduleDayButton button) {
        // The presenter receives the day that setupDayButtons assigned, 1 to 7, not the button's
        // position.
        mPresenter.openDayView(button.getDay());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        mMasterSwitch.setOnOffText(R.string.offline_schedule_master_on, R.string.offline_schedule_master_off);
        // Forward master switch changes to the presenter
        mMasterSwitch.getObservable().subscribe(new Action1<SwitchView>() {
            @Override
            public void call(SwitchView switchView) {
                mPresenter.setScheduleEnabled(switchView.isOn());
            }
        });
        // Runs after binding, since it reads the bound day container.
        setupDayButtons();
    }

    public void setCreateScheduleButtonEnabled(boolean enable) {
        mCreateOfflineScheduleButton.setEnabled(enable);
    }

    public void setMasterSwitchChecked(boolean isChecked) {
        mMasterSwitch.setOn(isChecked);
    }

    public void setMasterSwitchEnabled(boolean enable) {
        mMasterSwitch.setEnabled(enable);
    }

    public void showEmptySchedulerView() {
        mSchedulerContainer.setVisibility(View.GONE);
        mEmptyScheduleView.setVisibility(View.VISIBLE);
        // The switch is made INVISIBLE, keeping its space, while the scheduler container is GONE.
        mMasterSwitch.setVisibility(View.INVISIBLE);
    }

    public void showScheduler(OfflineSchedule scheduler) {
        int count = mDayContainer.getChildCount();
        for (int i=0; i<count; i++) {
            OfflineScheduleDayButton dayButton = (OfflineScheduleDayButton) mDayContainer.getChildAt(i);
            // Every day button gets the same schedule, and all of them have it before the
            // container is shown.
            dayButton.setOfflineScheduler(scheduler);
        }

        mSchedulerContainer.setVisibility(View.VISIBLE);
        mMasterSwitch.setVisibility(View.VISIBLE);
        mEmptyScheduleView.setVisibility(View.GONE);
    }

    public void start() {
        // Each start creates a new presenter, so a card started again after stop does not reuse
        // the old one.
        mPresenter = new DeviceScheduleSummaryPresenter(this);
        mPresenter.resetSchedule();
    }

    public void startDayView(int day, OfflineSchedule scheduler) {
        mScheduleDayView = OfflineScheduleDayView.newInstance(this);
        mScheduleDayView.start(day, scheduler);
    }

    public void stop() {
        // Requires start to have run, since the presenter is created there.
        mPresenter.onReset();
    }

    @Override
    public void updateDeviceModel(DeviceModel deviceModel) {
        mPresenter.bind(deviceModel);
    }

    public void updateScheduler(OfflineSchedule scheduler) {
        if (mScheduleDayView != null) {
            mScheduleDayView.updateScheduler(scheduler);
        }
    }
}
