/*
 * Drives a rule-schedule editing screen. start copies the given rule into a working copy, fills
 * the view's time and day pickers from it, and sets the name editor and the save-button title. UI
 * edits go into the working copy: setRuleName sets the label and applySchedule sets the time and
 * days. Only a save that passes validation copies the label and schedule back onto the original
 * rule. Save and cancel reach subscribers of getResults as Outcome values. start must run before
 * any other method, because they all use the view and rules it stores.
 */
package io.drarino.tokui.presenters;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.views.RuleScheduleEditorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class RuleScheduleEditorPresenter {

    public enum Outcome {
        CANCEL,
        SAVE,
    }

    private RuleScheduleEditorView view;

    /**
     * The rule passed to start. It changes only when a save passes validation, so canSave reflects
     * the last saved state.
     */
    private DeviceRules.Rule originalRule;
    /**
     * Editable copy made with the Rule copy constructor. Edits land here, so cancelling leaves the
     * original rule as it was.
     */
    private DeviceRules.Rule workingRule;

    /**
     * Emits SAVE after a successful save and CANCEL on cancel. The subject itself does not end
     * after either.
     */
    private rx.subjects.PublishSubject<Outcome> resultSubject = rx.subjects.PublishSubject.create();

    public RuleScheduleEditorPresenter() {

    }

    /**
     * Pushes the working rule's schedule into the view. A missing schedule, or a null or empty day
     * list, clears the day picker. A missing time leaves the hour and minute pickers as they are.
     * Days become java.util.Calendar constants in the same order; for example, {MON, FRI} becomes
     * {Calendar.MONDAY, Calendar.FRIDAY}.
     */
    private void showSchedule() {

        DeviceRules.Schedule schedule = workingRule.getSchedule();
        if (schedule == null) {
            view.setDayPickerState(null);
            return;
        }

        DeviceRules.Time time = schedule.getTime();
        if (time != null) {
            view.setHourAndMinute(time.hour, time.minute);
        }

        DeviceRules.Schedule.DayOfWeek[] daysOfWeek = schedule.getDaysOfWeek();
        if (daysOfWeek != null && daysOfWeek.length > 0) {

            // translate DayOfWeek[] to int[]
            int[] dayValues = new int[daysOfWeek.length];
            int i = 0;

            // Index i tracks the slot in dayValues so the output keeps the schedule's order. A day
            // value that matches no case leaves its slot at 0.
            for (DeviceRules.Schedule.DayOfWeek dayOfWeek : schedule.getDaysOfWeek()) {
                switch (dayOfWeek) {
                    case MON:
                        dayValues[i] = Calendar.MONDAY;
                        break;
                    case TUE:
                        dayValues[i] = Calendar.TUESDAY;
                        break;
                    case WED:
                        dayValues[i] = Calendar.WEDNESDAY;
                        break;
                    case THU:
                        dayValues[i] = Calendar.THURSDAY;
                        break;
                    case FRI:
                        dayValues[i] = Calendar.FRIDAY;
                        break;
                    case SAT:
                        dayValues[i] = Calendar.SATURDAY;
                        break;
                    case SUN:
                        dayValues[i] = Calendar.SUNDAY;
                        break;
                }
                i++;
            }

            view.setDayPickerState(dayValues);
        }
        else {
            view.setDayPickerState(null);
        }
    }

    /**
     * Reads the name from the view's text field, not from the working rule's label. A null or
     * empty name makes the view prompt for one and fails the check.
     */
    private boolean isRuleNameValid() {
        String ruleName = view.getRuleNameText();
        if (!(ruleName != null && !ruleName.isEmpty())) {
            view.promptForRuleName();
            return false;
        }
        return true;
    }

    /**
     * Copies only the label and schedule to the original rule, so any time or day changes must
     * already be in the working copy through applySchedule. When the name check fails it returns
     * false: the name prompt is shown and nothing is emitted.
     */
    private boolean saveRule() {
        if (isRuleNameValid()) {
            originalRule.setLabel(workingRule.getLabel());
            originalRule.setSchedule(workingRule.getSchedule());
            resultSubject.onNext(Outcome.SAVE);
            return true;
        }
        return false;
    }

    /**
     * *****************************************************************
     * Public interface
     * ******************************************************************
     */

    public Observable<Outcome> getResults() {
        return resultSubject;
    }

    public void start(RuleScheduleEditorView view, DeviceRules.Rule rule) {

        this.view = view;
        originalRule = rule;
        workingRule = new DeviceRules.Rule(rule);

        // With no label yet, the name editor is shown so a name can be entered; an existing label
        // hides it.
        if (!(rule.getLabel() != null && !rule.getLabel().isEmpty())) {
            view.showRuleNameEditor();
        }
        else {
            view.hideRuleNameEditor();
        }

        // A rule that is already saved gets the "done" title, and a new one gets the "next" title.
        int resourceId = rule.isSaved() ? R.string.rule_button_title_done : R.string.rule_button_title_next;
        view.setSaveButtonTitle(resourceId);

        showSchedule();
    }

    public void onPause() {

    }

    /**
     * An empty name keeps the previous label and prompts again. A null name throws, because
     * isEmpty is called on it.
     */
    public void setRuleName(String name) {
        if (!name.isEmpty()) {
            workingRule.setLabel(name);
            view.hideRuleNameEditor();
        }
        else {
            view.promptForRuleName();
        }
    }

    public String getRuleName() {
        // Returns "" before start has run. After that it returns whatever label the working copy
        // holds, which may be null.
        return (workingRule != null) ? workingRule.getLabel() : "";
    }

    /**
     * Reads the view's time and day pickers into the working rule, creating a schedule and a time
     * when the rule has none. A newly created time takes the default time zone ID; an existing
     * time keeps its zone, and only its hour and minute change. The day picker's list must not be
     * null, because its size is read.
     */
    public void applySchedule() {

        // get or create the schedule
        DeviceRules.Schedule schedule = workingRule.getSchedule();
        if (schedule == null) {
            schedule = new DeviceRules.Schedule();
        }

        // get or create the schedule time
        DeviceRules.Time scheduleTime = schedule.getTime();
        if (scheduleTime == null) {
            scheduleTime = new DeviceRules.Time();
            scheduleTime.timeZone = TimeZone.getDefault().getID();
        }

        // apply current UI state to the schedule time
        scheduleTime.hour = view.getCurrentHour();
        scheduleTime.minute = view.getCurrentMinute();

        // update the model schedule time
        schedule.setTime(scheduleTime);

        // Calendar day values from the picker, mapped in order; for example, [Calendar.TUESDAY,
        // Calendar.SUNDAY] becomes [TUE, SUN].
        ArrayList<Integer> daysOfWeekIndexes = view.getDayPickerState();

        int daysOfWeekCount = daysOfWeekIndexes.size();
        if (daysOfWeekCount > 0) {

            // convert from an array of dayOfWeekIndex to array of DayOfWeek enum
            DeviceRules.Schedule.DayOfWeek[] daysOfWeekArray = new DeviceRules.Schedule.DayOfWeek[daysOfWeekCount];

            int i = 0;
            for (int dayIndex : daysOfWeekIndexes) {
                DeviceRules.Schedule.DayOfWeek dayOfWeek = null;
                switch (dayIndex) {
                    case Calendar.MONDAY:
                        dayOfWeek = DeviceRules.Schedule.DayOfWeek.MON;
                        break;
                    case Calendar.TUESDAY:
                        dayOfWeek = DeviceRules.Schedule.DayOfWeek.TUE;
                        break;
                    case Calendar.WEDNESDAY:
                        dayOfWeek = DeviceRules.Schedule.DayOfWeek.WED;
                        break;
                    case Calendar.THURSDAY:
                        dayOfWeek = DeviceRules.Schedule.DayOfWeek.THU;
                        break;
                    case Calendar.FRIDAY:
                        dayOfWeek = DeviceRules.Schedule.DayOfWeek.FRI;
                        break;
                    case Calendar.SATURDAY:
                        dayOfWeek = DeviceRules.Schedule.DayOfWeek.SAT;
                        break;
                    case Calendar.SUNDAY:
                        dayOfWeek = DeviceRules.Schedule.DayOfWeek.SUN;
                        break;
                }
                if (dayOfWeek != null) {
                    daysOfWeekArray[i] = dayOfWeek;
                }
                i++;
            }

            schedule.setDaysOfWeek(daysOfWeekArray);
        }
        else {
            // An empty selection stores null days, which showSchedule later shows as a cleared
            // picker.
            schedule.setDaysOfWeek(null);
        }

        // Needed when the schedule was created above; for an existing schedule it sets the same
        // object back.
        workingRule.setSchedule(schedule);
    }

    /**
     * Checks the original rule, so it becomes true only after a save that carried both a label and
     * a schedule.
     */
    public boolean canSave() {
        return (originalRule.hasLabel() && originalRule.getSchedule() != null);
    }

    public void onSaveClicked() {
        saveRule();
    }

    /**
     * Returns true whether or not the save passed validation.
     */
    public boolean onDoneClicked() {
        saveRule();
        return true;
    }

    /**
     * Emits CANCEL without touching either rule.
     */
    public void onCancelClicked() {
        resultSubject.onNext(Outcome.CANCEL);
    }
}
