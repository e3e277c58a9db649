/*
 * Wires the schedule editor layout to its view by finding each required view, casting it to the
 * field's type and storing it. The rule-name label, save button and cancel button get debouncing
 * click listeners that call the view's handlers. Editor actions from the name field go to
 * onEditorActionName. The cancel button is wired only for its click and is kept in no field.
 */
package io.drarino.tokui.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class RuleScheduleEditorView$$ViewBinder<T extends RuleScheduleEditorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing view reports both uses.
    view = finder.findRequiredView(source, R.id.schedule_rule_name, "field 'mRuleNameText' and method 'onClickToRename'");
    target.mRuleNameText = finder.castView(view, R.id.schedule_rule_name, "field 'mRuleNameText'");
    // DebouncingOnClickListener drops repeat clicks that arrive before the next frame, so a quick
    // double tap opens the editor once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickToRename(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.rule_name_container, "field 'mRuleNameContainer'");
    target.mRuleNameContainer = view;
    view = finder.findRequiredView(source, R.id.rule_name_edit_text, "field 'mNameEditText' and method 'onEditorActionName'");
    target.mNameEditText = finder.castView(view, R.id.rule_name_edit_text, "field 'mNameEditText'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The handler's boolean tells the text view whether the action was consumed.
        return target.onEditorActionName(textView, actionId, event);
      }
    });
    view = finder.findRequiredView(source, R.id.time_trigger_day_picker, "field 'mDayPicker'");
    target.mDayPicker = finder.castView(view, R.id.time_trigger_day_picker, "field 'mDayPicker'");
    view = finder.findRequiredView(source, R.id.trigger_time_picker, "field 'mTimePicker'");
    target.mTimePicker = finder.castView(view, R.id.trigger_time_picker, "field 'mTimePicker'");
    view = finder.findRequiredView(source, R.id.rule_notify_setup, "field 'mRuleNotifySetup'");
    target.mRuleNotifySetup = finder.castView(view, R.id.rule_notify_setup, "field 'mRuleNotifySetup'");
    view = finder.findRequiredView(source, R.id.schedule_save, "field 'mSaveButton' and method 'onClickSave'");
    target.mSaveButton = finder.castView(view, R.id.schedule_save, "field 'mSaveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickSave();
      }
    });
    view = finder.findRequiredView(source, R.id.schedule_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickCancel();
      }
    });
  }

  /**
   * Only field references are cleared; the listeners installed by bind stay on the views and still
   * reach the target.
   */
  @Override public void unbind(T target) {
    target.mRuleNameText = null;
    target.mRuleNameContainer = null;
    target.mNameEditText = null;
    target.mDayPicker = null;
    target.mTimePicker = null;
    target.mRuleNotifySetup = null;
    target.mSaveButton = null;
  }
}
