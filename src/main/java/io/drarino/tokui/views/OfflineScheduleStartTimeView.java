/*
 * Wizard page where the user picks a schedule start time by turning a time wheel. onFinishInflate
 * binds the child views and reads the AM and PM labels. start then builds a StartTimePresenter
 * over the shared schedule state and subscribes to the wheel: each wheel change passes the hour
 * and minute to the presenter, updates the AM/PM label, reveals the time summary and emits
 * VALUE_CHANGED through the base page. The presenter writes back through setTime, setTimeText and
 * showTimeSlotOccupiedWarning. isValueSet, onPageSelected and stop all use mPresenter, so start
 * must run before them.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;

import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.presenters.OfflineSchedulePresenter;
import io.drarino.tokui.presenters.StartTimePresenter;
import io.drarino.tokui.util.AmPmSymbols;

public class OfflineScheduleStartTimeView extends OfflineScheduleWizardPageView {

    @Bind(R.id.scheduler_start_time_text)               TextView mStartTimeText;
    @Bind(R.id.scheduler_ampm_text)                     TextView mAMPMText;
    @Bind(R.id.scheduler_wheel_of_time)                 WheelOfTimeView mWheelOfTime;
    @Bind(R.id.scheduler_start_time_scroll_hint)        View mScrollHint;
    @Bind(R.id.scheduler_time_summary_container)        View mTimeSummaryContainer;
    @Bind(R.id.scheduler_hint_container)                View mHintContainer;
    @Bind(R.id.scheduler_start_time_occupied_text)      TextView mTimeSlotOccupiedText;

    private String mAMString;
    private String mPMString;

    public OfflineScheduleStartTimeView(Context context) {
        super(context);
    }

    public OfflineScheduleStartTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleStartTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unused")
    public static OfflineScheduleStartTimeView newInstance(ViewGroup parent) {
        OfflineScheduleStartTimeView view = (OfflineScheduleStartTimeView) LayoutInflater.from(parent.getContext()).
                inflate(R.layout.view_offline_schedule_start_time, parent, false);
        parent.addView(view);
        return view;
    }

    private StartTimePresenter mPresenter;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // Element 0 is used as the AM label and element 1 as the PM label.
        final String[] ampmStrings = AmPmSymbols.getAmPmStrings2();
        this.mAMString = ampmStrings[0];
        this.mPMString = ampmStrings[1];

        Analytics.trackView("OfflineScheduleStartTimeView");
    }

    /**
     * Answers from the presenter, so this throws NullPointerException if it is called before
     * start.
     */
    @Override
    public boolean isValueSet() {
        return mPresenter.hasTime();
    }

    @Override
    public void onPageSelected() {
        // Each time the pager lands on this page, the presenter reloads so the displayed time
        // matches the current schedule state.
        mPresenter.refresh();
    }

    public void setTime(int hour, int minute) {
        // The AM/PM label comes from the wheel's own reading after the time is set, not from the
        // hour argument.
        mWheelOfTime.setTime(hour, minute);
        mAMPMText.setText(mWheelOfTime.isAM() ? mAMString : mPMString);
    }

    public void setTimeText(String text) {
        mStartTimeText.setText(text);
    }

    public void showTimeSlotOccupiedWarning(boolean show) {
        mTimeSlotOccupiedText.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The visibility check makes this a no-op after the first wheel change, so the hints are
     * hidden only once.
     */
    public void showTimeSummary() {
        if (mTimeSummaryContainer.getVisibility() != View.VISIBLE) {
            mHintContainer.setVisibility(GONE);
            mScrollHint.setVisibility(GONE);
            mTimeSummaryContainer.setVisibility(View.VISIBLE);
        }
    }

    public OfflineScheduleStartTimeView start(OfflineSchedulePresenter.ScheduleState scheduleState, OfflineSchedule scheduleManager) {
        super.start();

        mPresenter = new StartTimePresenter(this, scheduleState, scheduleManager);
        mPresenter.load();

        // Inside the callback the presenter gets the new time before notifyValueChanged, so the
        // time is already handed over when subscribers to the page's events hear of the change.
        mWheelOfTime.getObservable().subscribe(new Action1<WheelOfTimeView>() {
            @Override
            public void call(WheelOfTimeView wheelOfTimeView) {
                mPresenter.applyTime(wheelOfTimeView.getHour(), wheelOfTimeView.getMinute());
                mAMPMText.setText(wheelOfTimeView.isAM() ? mAMString : mPMString);
                showTimeSummary();
                notifyValueChanged();
            }
        });

        return this;
    }

    /**
     * Releases the presenter, then detaches this page from its parent if it still has one. This
     * undoes the addView in newInstance.
     */
    @Override
    public void stop() {
        mPresenter.release();

        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }
}
