/*
 * Binds RuleTriggerEditorView's fields to the views of its layout and wires its listeners. Each id
 * is looked up in source, cast to the field's type when that type is narrower than View, and
 * assigned. The hex view, the rule-name label and the save button are both fields and click
 * targets. The cancel button has only a click listener. The name edit text gets an editor-action
 * listener whose result is passed back to the TextView. unbind nulls the fifteen fields set here
 * but leaves every listener attached.
 */
package io.drarino.tokui.views;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class RuleTriggerEditorView$$ViewBinder<T extends io.drarino.tokui.views.RuleTriggerEditorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with an error naming the field if the id is absent from the
    // inflated editor layout.
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    // The hex view is both stored and made clickable. Taps are debounced and call
    // onClickTriggerHex with the clicked view.
    view = finder.findRequiredView(source, R.id.trigger_hex, "field 'mHexView' and method 'onClickTriggerHex'");
    target.mHexView = finder.castView(view, R.id.trigger_hex, "field 'mHexView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onClickTriggerHex(clickedView);
      }
    });
    // Tapping the rule-name label goes to onClickToRename, which opens the inline name editor.
    view = finder.findRequiredView(source, R.id.trigger_rule_name, "field 'mRuleNameText' and method 'onClickToRename'");
    target.mRuleNameText = finder.castView(view, R.id.trigger_rule_name, "field 'mRuleNameText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onClickToRename(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.trigger_device_text, "field 'mTriggerDeviceText'");
    target.mTriggerDeviceText = finder.castView(view, R.id.trigger_device_text, "field 'mTriggerDeviceText'");
    view = finder.findRequiredView(source, R.id.rule_name_container, "field 'mRuleNameContainer'");
    // Fields declared as plain View need no cast, so the found view is assigned directly.
    target.mRuleNameContainer = view;
    view = finder.findRequiredView(source, R.id.rule_name_prompt_text, "field 'mNamePromptText'");
    target.mNamePromptText = finder.castView(view, R.id.rule_name_prompt_text, "field 'mNamePromptText'");
    view = finder.findRequiredView(source, R.id.rule_name_edit_text, "field 'mNameEditText' and method 'onEditorActionName'");
    // The edit text is stored as its custom type. The listener added next is an editor-action
    // listener rather than a click listener.
    target.mNameEditText = finder.castView(view, R.id.rule_name_edit_text, "field 'mNameEditText'");
    ((TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          android.widget.TextView textView,
          int actionId,
          android.view.KeyEvent event
        ) {
          // Returning true tells the TextView the action was handled, so its default IME handling
          // is skipped. onEditorActionName returns true for every action.
          return target.onEditorActionName(textView, actionId, event);
        }
      });
    view = finder.findRequiredView(source, R.id.trigger_select_prompt_1, "field 'mTriggerSelectPrompt1'");
    // The two prompts, the conditions prompt and both chevrons are plain Views whose visibility
    // the editor switches between the device-select and device-chosen layouts.
    target.mTriggerSelectPrompt1 = view;
    view = finder.findRequiredView(source, R.id.trigger_select_prompt_2, "field 'mTriggerSelectPrompt2'");
    target.mTriggerSelectPrompt2 = view;
    view = finder.findRequiredView(source, R.id.trigger_select_conditions_prompt, "field 'mTriggerSelectConditionsPrompt'");
    target.mTriggerSelectConditionsPrompt = view;
    view = finder.findRequiredView(source, R.id.trigger_chevron_1, "field 'mTriggerSelectChevron1'");
    target.mTriggerSelectChevron1 = view;
    view = finder.findRequiredView(source, R.id.trigger_chevron_2, "field 'mTriggerSelectChevron2'");
    target.mTriggerSelectChevron2 = view;
    view = finder.findRequiredView(source, R.id.trigger_attribute_container, "field 'mConditionControlContainer'");
    // trigger_attribute_container also names the tappable row in the control view's binder. Each
    // binder searches only its own source, so here the id resolves to the editor's condition
    // container.
    target.mConditionControlContainer = finder.castView(view, R.id.trigger_attribute_container, "field 'mConditionControlContainer'");
    view = finder.findRequiredView(source, R.id.rule_notify_setup, "field 'mRuleNotifySetup'");
    // The notification setup view is cast to RuleNotifySetupView so the editor can call start on
    // it.
    target.mRuleNotifySetup = finder.castView(view, R.id.rule_notify_setup, "field 'mRuleNotifySetup'");
    view = finder.findRequiredView(source, R.id.trigger_save, "field 'mSaveButton' and method 'onClickSave'");
    target.mSaveButton = finder.castView(view, R.id.trigger_save, "field 'mSaveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        // onClickSave takes no arguments, so the clicked view is dropped.
        target.onClickSave();
      }
    });
    // Cancel is bound only for its click and has no field. performClickOnCancel finds it again by
    // id.
    view = finder.findRequiredView(source, R.id.trigger_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onClickCancel();
      }
    });
  }

  /**
   * Only fields are cleared here. The click and editor-action listeners stay on their views and
   * still reference the target.
   */
  @Override public void unbind(T target) {
    target.mScrollView = null;
    target.mHexView = null;
    target.mRuleNameText = null;
    target.mTriggerDeviceText = null;
    target.mRuleNameContainer = null;
    target.mNamePromptText = null;
    target.mNameEditText = null;
    target.mTriggerSelectPrompt1 = null;
    target.mTriggerSelectPrompt2 = null;
    target.mTriggerSelectConditionsPrompt = null;
    target.mTriggerSelectChevron1 = null;
    target.mTriggerSelectChevron2 = null;
    target.mConditionControlContainer = null;
    target.mRuleNotifySetup = null;
    target.mSaveButton = null;
  }
}
