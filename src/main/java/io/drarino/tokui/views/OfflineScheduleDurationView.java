/*
 * A wizard page where the user picks how many hours an offline schedule runs by turning a wheel,
 * with text showing the duration and the time the unit turns off. `newInstance` inflates the page
 * and attaches it, and `onFinishInflate` binds the child views. `start` creates a
 * DurationPresenter for the shared schedule state, loads the current duration and subscribes to
 * the wheel. Each wheel change applies the hours to the presenter, updates the hour label, reveals
 * the summary and notifies the wizard. `stop` releases that presenter, so `start` must run before
 * `stop`.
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

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.presenters.DurationPresenter;
import io.drarino.tokui.presenters.OfflineSchedulePresenter;

public class OfflineScheduleDurationView extends OfflineScheduleWizardPageView {

    /**
     * Source of every user change: its observable is subscribed in `start`.
     */
    @Bind(R.id.scheduler_wheel_of_duration)         WheelOfDurationView mWheelOfDuration;

    @Bind(R.id.scheduler_duration_summary_container) View mDurationSummaryContainer;
    @Bind(R.id.scheduler_hint_container)            View mHintContainer;
    @Bind(R.id.scheduler_duration_text)             TextView mDurationText;
    @Bind(R.id.scheduler_turn_off_time_text)        TextView mTurnOffTimeText;
    @Bind(R.id.scheduler_hour_label)                TextView mHourLabelText;

    @Bind(R.id.scheduler_duration_scroll_hint)      View mScrollHint;
    @Bind(R.id.scheduler_wheel_arrow)               View mWheelArrow;

    /**
     * Created fresh in `start` with this view and the schedule state. It stays null until then, so
     * `stop` before `start` throws NullPointerException.
     */
    private DurationPresenter mPresenter;

    public static OfflineScheduleDurationView newInstance(ViewGroup parent) {
        // The inflated root is cast to this class, so the layout's root element must be
        // OfflineScheduleDurationView. It is inflated with attachToRoot false and added to the
        // parent explicitly.
        OfflineScheduleDurationView view = (OfflineScheduleDurationView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_offline_schedule_duration, parent, false);
        parent.addView(view);
        return view;
    }

    public OfflineScheduleDurationView(Context context) {
        super(context);
    }

    public OfflineScheduleDurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleDurationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens after the superclass finishes inflating, so every child exists when the
        // required lookups run.
        ButterKnife.bind(this);

        Analytics.trackView("OfflineScheduleDurationView");
    }


    public void setDurationText(String durationText) {
        mDurationText.setText(durationText);
    }

    public void setTurnOffTimeText(String timeText) {
        // The time is lowercased before it goes into the format string. For example, "10:30 PM"
        // becomes "10:30 pm" inside the "turns off at" text. A null argument throws here.
        timeText = timeText.toLowerCase();
        timeText = String.format(getContext().getString(R.string.offline_scheduler_turns_off_at_format), timeText);
        mTurnOffTimeText.setText(timeText);
    }

    public void setDuration(int hours) {
        mWheelOfDuration.setHours(hours);
    }

    public void showDurationSummary() {
        // The guard makes the reveal one-shot. Only the first change hides the hints and shows the
        // arrow and summary. Later changes find the summary already visible and skip this block.
        if(mDurationSummaryContainer.getVisibility() != View.VISIBLE) {
            mHintContainer.setVisibility(View.GONE);
            mScrollHint.setVisibility(View.GONE);
            mWheelArrow.setVisibility(View.VISIBLE);
            mDurationSummaryContainer.setVisibility(View.VISIBLE);
        }
    }

    public OfflineScheduleDurationView start(OfflineSchedulePresenter.ScheduleState state) {
        super.start();

        // Each `start` builds a new presenter and loads the duration before the wheel subscription
        // exists.
        mPresenter = new DurationPresenter(this, state);
        mPresenter.loadDuration();

        // Each emission carries the wheel itself, so the current hour count is read from it rather
        // than from the event.
        mWheelOfDuration.getObservable().subscribe(new Action1<WheelOfDurationView>() {
            @Override
            public void call(WheelOfDurationView wheelOfDurationView) {
                int hours = wheelOfDurationView.getHours();
                // The hours are applied to the presenter before the label, summary and wizard
                // notification are updated.
                mPresenter.applyDuration(hours);
                updateHourLabel(hours);
                showDurationSummary();
                notifyValueChanged();
            }
        });

        return this;
    }

    @Override
    public void stop() {
        // Only the presenter is released here.
        mPresenter.release();
    }

    /**
     * Any count above 1 uses the plural string. For example, 2 gives "hours", while 1, 0 or a
     * negative value gives the singular.
     */
    private void updateHourLabel(int hours) {
        mHourLabelText.setText(
                getResources().getString(
                        hours > 1 ?
                                R.string.offline_scheduler_hours : R.string.offline_scheduler_hour
                )
        );
    }

}
