/*
 * Header row summarizing a rule's time schedule, made of a trigger label, a text summary and a
 * clock drawable set to the scheduled time. onFinishInflate binds the views, makes the view its
 * own click listener and installs the clock. start stores the rule and renders it, and taps are
 * emitted through getOnClickObservable. stop detaches the view from its parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;
import rx.Observable;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.drawables.ClockDrawable;
import io.drarino.tokui.util.RuleSummaries;

public class RuleScheduleHeaderView extends LinearLayout implements View.OnClickListener {

    public enum Event {
        CANCEL,
        SAVE
    }

    private DeviceRules.Rule mRule;
    private ClockDrawable 	mClock;

    @Bind(R.id.schedule_clock) ImageView mClockView;
    @Bind(R.id.schedule_trigger_text) TextView mTriggerLabelText;
    @Bind(R.id.summary_text) TextView mSummaryText;

    private PublishSubject<RuleScheduleHeaderView> mOnClickSubject = PublishSubject.create();

    public RuleScheduleHeaderView(Context context) {
        super(context);
    }

    public RuleScheduleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleScheduleHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static RuleScheduleHeaderView create(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RuleScheduleHeaderView view = (RuleScheduleHeaderView) inflater.inflate(R.layout.view_rule_schedule_header, parent, false);
        parent.addView(view);
        return view;
    }

    public Observable<RuleScheduleHeaderView> getOnClickObservable() {
        return mOnClickSubject;
    }

    @Override
    public void onClick(View v) {
        // Emits this view per tap; subscribers see only taps made after they subscribe.
        mOnClickSubject.onNext(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        setOnClickListener(this);

        // The drawable is kept in mClock so updateViews can set the time on it directly.
        mClock = new ClockDrawable(getContext());
        mClockView.setImageDrawable(mClock);
    }

    public void start(DeviceRules.Rule rule) {
        mRule = rule;
        updateViews();
    }

    public void stop() {
        ViewGroup parent = (ViewGroup) this.getParent();
        parent.removeView(this);
    }

    /**
     * Needs a rule from start, because mRule is dereferenced without a check.
     */
    public void updateViews()
    {
        Resources resources = getContext().getResources();
        String title = String.format(resources.getString(R.string.schedule_triggered_by_format), resources.getString(R.string.trigger_schedule));
        mTriggerLabelText.setText(title);

        DeviceRules.Schedule schedule = mRule.getSchedule();

        int hour = 0;
        int minute = 0;

        // A schedule without a time leaves the clock at hour 0, minute 0. With no schedule at all,
        // the summary is cleared and the clock shows 12:20.
        if(schedule != null) {
            title = String.format(resources.getString(R.string.schedule_condition_format), RuleSummaries.describeSchedule(getContext(), schedule));
            mSummaryText.setText(title);

            DeviceRules.Time time = schedule.getTime();
            if(time != null) {
                hour = time.hour;
                minute = time.minute;
            }
        } else {
            mSummaryText.setText("");
            hour = 12;
            minute = 20;
        }

        mClock.setHour(hour);
        mClock.setMinute(minute);
    }

}
