/*
 * Editor for a rule's time schedule, with a day-of-week segment picker, a time picker, a rule name
 * shown as a label or an edit field, a notify section and save/cancel buttons. User input is
 * forwarded to a RuleScheduleEditorPresenter, which reads state back through the getters and
 * drives the view through the setters and the show/hide methods. onFinishInflate must run first
 * because it binds the views and builds the day mapping. start then creates the presenter and arms
 * the slide-in on the first draw, and stop pauses the presenter and detaches the view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;
import rx.Observable;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.presenters.RuleScheduleEditorPresenter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class RuleScheduleEditorView extends FrameLayout implements ViewTreeObserver.OnDrawListener {

    @Bind(R.id.schedule_rule_name) TextView mRuleNameText;

    @Bind(R.id.rule_name_container) View mRuleNameContainer;
    @Bind(R.id.rule_name_edit_text) DrarinoEditText mNameEditText;

    @Bind(R.id.time_trigger_day_picker) SegmentControl mDayPicker;
    @Bind(R.id.trigger_time_picker) TimePicker mTimePicker;

    @Bind(R.id.rule_notify_setup) RuleNotifySetupView mRuleNotifySetup;

    @Bind(R.id.schedule_save) Button mSaveButton;

    private RuleScheduleEditorPresenter mPresenter;

    /**
     * Indexed by Calendar day constant, from SUNDAY = 1 to SATURDAY = 7, giving the segment
     * position that shows that day; slot 0 is never filled.
     */
    private int[] mDayToViewIndex = new int[8];
    /**
     * Inverse table, mapping segment position 0..6 to a Calendar day constant; it holds seven
     * segments.
     */
    private int[] mViewIndexToDay = new int[7];

    private boolean isRuleNameEditorVisible() {
        return mRuleNameContainer.getVisibility() == View.VISIBLE;
    }

    private int mapDayToViewIndex(int day) {
        return mDayToViewIndex[day];
    }

    private int mapViewIndexToDay(int viewIndex) {
        return mViewIndexToDay[viewIndex];
    }

    public RuleScheduleEditorView(Context context) {
        super(context);
    }

    public RuleScheduleEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleScheduleEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static RuleScheduleEditorView newInstance(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RuleScheduleEditorView view = (RuleScheduleEditorView) inflater.inflate(R.layout.view_rule_schedule_editor, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * Commits the typed name to the presenter; save and back call this first so that a name still
     * being edited is not lost.
     */
    private void onRuleNameEditComplete() {
        mPresenter.setRuleName(mNameEditText.getText().toString());
    }

	private TimePicker.OnTimeChangedListener mOnTimeChanged = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Each hour or minute change made by the user re-applies the schedule;
            // setHourAndMinute detaches this listener so that its own updates do not.
            mPresenter.applySchedule();
		}
	};

    private void updateDays() {
        Calendar cal = Calendar.getInstance();
        int firstDay = cal.getFirstDayOfWeek();    // Returns a value between 1-7 (1 = Sunday, ... , 7 = Saturday)
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();

        int day = firstDay;

        // Labels each segment, starting from the locale's first day, with the first letter of its
        // short weekday name and fills both tables. Example: if firstDay is 2 (Monday), the
        // segments hold days 2, 3, 4, 5, 6, 7, 1.
        for(int i=0; i < mDayPicker.getChildCount(); i++) {
            Button button = (Button)mDayPicker.getChildAt(i);

            button.setText(weekdays[day].toUpperCase().substring(0, 1));

            mDayToViewIndex[day] = i;
            mViewIndexToDay[i] = day;

            // Wraps Saturday round to Sunday: 7 gives 8 % 8 = 0, which max raises to 1. Every
            // other day just steps by one.
            day = Math.max(Calendar.SUNDAY, (day + 1) % 8);
        }
    }

    public int getCurrentHour()
    {
        return mTimePicker.getCurrentHour();
    }

    public int getCurrentMinute()
    {
        return mTimePicker.getCurrentMinute();
    }

    /**
     * Returns the selected days as Calendar constants in segment order, not numeric order.
     * Example: with Monday first and segments 0 and 6 selected, the result is [2, 1].
     */
    public ArrayList<Integer> getDayPickerState() {

        boolean[] days = mDayPicker.getState();
        ArrayList<Integer> state = new ArrayList<>(days.length);
        int idx = 0;
        for(boolean day :days) {
            if(day) {
                state.add(mapViewIndexToDay(idx));
            }
            idx++;
        }
        return state;
    }

    public Observable<RuleScheduleEditorPresenter.Outcome> getObservable() {
        // Needs start to have run, because mPresenter is null until then.
        return mPresenter.getResults();
    }

    public RuleScheduleEditorPresenter getPresenter() {
        return mPresenter;
    }

    public String getRuleNameText() {
        // While the editor is open, the typed text is read, since it may not yet be committed.
        return isRuleNameEditorVisible() ? mNameEditText.getText().toString() : mRuleNameText.getText().toString();
    }

    @OnClick(R.id.schedule_rule_name)
    void onClickToRename(View v) {
        showRuleNameEditor();
    }

    public void hideRuleNameEditor() {
        mRuleNameContainer.setVisibility(View.GONE);
        mRuleNameText.setVisibility(View.VISIBLE);
        // The label is refilled from the presenter, so it shows the last committed name.
        mRuleNameText.setText(mPresenter.getRuleName());

        mNameEditText.hideKeyboard();
        mNameEditText.clearFocus();
    }

    public boolean isRuleEditComplete() {
        return mPresenter.canSave();
    }

    public boolean onBackPressed() {
        if(isRuleNameEditorVisible()) {
            onRuleNameEditComplete();
        }
        // The presenter's answer is returned unchanged, after any pending name edit is committed.
        return mPresenter.onDoneClicked();
    }

    @OnClick(R.id.schedule_cancel)
    void onClickCancel() {
        mPresenter.onCancelClicked();
    }

    @Override
    public void onDraw() {
        // Runs only on the first draw, once the measured height is known: the listener is removed
        // once this draw ends, as none may be removed while they are dispatched. It is re-armed by
        // each start call.
        post(new Runnable() {
            @Override
            public void run() {
                getViewTreeObserver().removeOnDrawListener(RuleScheduleEditorView.this);
            }
        });
        // Starts one full height lower and slides up over 400 ms. The keyboard opens only after
        // the slide ends, and only if the name editor is showing.
        setTranslationY(getMeasuredHeight());
        animate().translationY(0).setDuration(400).setInterpolator(new FastOutSlowInInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                if(isRuleNameEditorVisible()) mNameEditText.showKeyboard();
            }
        });
    }

    @OnClick(R.id.schedule_save)
    void onClickSave() {
        if(isRuleNameEditorVisible()) {
            onRuleNameEditComplete();
        }
        mPresenter.onSaveClicked();
    }

    @OnEditorAction(R.id.rule_name_edit_text)
    public boolean onEditorActionName(TextView v, int actionId, KeyEvent event) {
        if(DrarinoEditText.isDone(actionId, event)) {
            onRuleNameEditComplete();
        }
        // Always consumes the action, so the default IME handling never runs, even for actions
        // that are not "done".
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mTimePicker.setOnTimeChangedListener(mOnTimeChanged);
        // The time picker follows the device's 12/24-hour setting.
        boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
        mTimePicker.setIs24HourView(is24HourFormat);

        // The picker keeps at least one day selected, and each segment tap re-applies the
        // schedule.
        mDayPicker.setAtLeaseOneMustBeSelected(true);
        mDayPicker.setSegmentOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.applySchedule();
            }
        });
        // Must come after bind, because it reads mDayPicker's children.
        updateDays();
    }

    void performClickOnCancel() {
        // Goes through the bound cancel listener, so the same debounced onClickCancel path runs as
        // for a real tap.
        findViewById(R.id.schedule_cancel).performClick();
    }

    public Observable<RuleScheduleEditorView> playCloseAnimation() {
        final PublishSubject<RuleScheduleEditorView> endAnimationSubject = PublishSubject.create();

        // Slides down by its height over 400 ms. The subject emits this view once and completes
        // when the slide ends, so subscribe before then. The view stays attached.
        animate().translationY(getMeasuredHeight()).setDuration(400).setInterpolator(new FastOutSlowInInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                endAnimationSubject.onNext(RuleScheduleEditorView.this);
                endAnimationSubject.onCompleted();
            }
        });
        return endAnimationSubject;
    }

    public void promptForRuleName() {
        if(!isRuleNameEditorVisible()) {
            showRuleNameEditor();
        }
        // Opens the editor if it is hidden, then wiggles the edit field.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
        mNameEditText.startAnimation(animation);
    }

    /**
     * Clears every segment, then selects the given Calendar days, and null leaves none selected.
     * Each day must be between 1 and 7. Example: with Monday first, [1] selects segment 6.
     */
    public void setDayPickerState(int[] state) {
        int count = mDayPicker.getChildCount();
        for(int i=0; i < count; i++) {
            Button button = (Button) mDayPicker.getChildAt(i);
            button.setSelected(false);
        }

        if(state != null) {
            for (int day : state) {
                Button button = (Button) mDayPicker.getChildAt(mapDayToViewIndex(day));
                button.setSelected(true);
            }
        }
    }

    public void setHourAndMinute(int hour, int minute) {
        // Detaching the listener stops the two setters from triggering applySchedule.
        mTimePicker.setOnTimeChangedListener(null);

        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        mTimePicker.setOnTimeChangedListener(mOnTimeChanged);
    }

    public void setSaveButtonTitle(int resId) {
        mSaveButton.setText(resId);
    }

    public void showRuleNameEditor() {
        mRuleNameContainer.setVisibility(View.VISIBLE);
        mRuleNameText.setVisibility(View.GONE);

        // The field is prefilled with the presenter's current name, then focused, and the keyboard
        // opens.
        mNameEditText.setText(mPresenter.getRuleName());
        mNameEditText.requestFocus();
        mNameEditText.showKeyboard();
    }

    public void start(DeviceRules.Rule rule) {
        // The presenter is built only on the first call, so later calls keep the first rule there.
        // The notify section still restarts with the new rule, and the slide-in is re-armed.
        if(mPresenter == null) {
            mPresenter = new RuleScheduleEditorPresenter();
            mPresenter.start(this, rule);
        }
        mRuleNotifySetup.start(rule);

        getViewTreeObserver().addOnDrawListener(this);
    }

    public void stop() {
        // Needs start to have run and the view to still have a parent; both are used without
        // checks.
        mPresenter.onPause();
        mNameEditText.hideKeyboard();

        ViewGroup parent = (ViewGroup) this.getParent();
        parent.removeView(this);
    }
}
