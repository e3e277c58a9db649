/*
 * Connects a RuleActionEditorView to its inflated layout. Children are found by id, cast into
 * fields, and given debounced click listeners that forward to the editor's handlers. The hex goes
 * to onClickDeviceHex, which receives the clicked view. Remove goes to onClickRemove, cancel to
 * onClickCancel and save to onClickSave. Cancel and save receive listeners only and are never
 * stored in fields. Any missing id fails with the quoted description, and unbind nulls the five
 * stored fields.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class RuleActionEditorView$$ViewBinder<T extends RuleActionEditorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The hex is both stored and clickable, and its handler receives the clicked view v.
    view = finder.findRequiredView(source, R.id.rule_action_device_hex, "field 'mHexView' and method 'onClickDeviceHex'");
    target.mHexView = finder.castView(view, R.id.rule_action_device_hex, "field 'mHexView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickDeviceHex(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rule_action_device_name, "field 'mDeviceNameText'");
    target.mDeviceNameText = finder.castView(view, R.id.rule_action_device_name, "field 'mDeviceNameText'");
    view = finder.findRequiredView(source, R.id.rule_action_control_container, "field 'mActionControlContainer'");
    target.mActionControlContainer = finder.castView(view, R.id.rule_action_control_container, "field 'mActionControlContainer'");
    view = finder.findRequiredView(source, R.id.rule_action_remove, "field 'mActionRemoveButton' and method 'onClickRemove'");
    target.mActionRemoveButton = finder.castView(view, R.id.rule_action_remove, "field 'mActionRemoveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickRemove();
      }
    });
    view = finder.findRequiredView(source, R.id.rule_action_select_prompt, "field 'mRuleActionSelectPrompt'");
    // The field is typed plain View, so the found view is assigned without a cast.
    target.mRuleActionSelectPrompt = view;
    // Cancel and save are looked up only to attach listeners, and the editor reaches them later
    // through findViewById.
    view = finder.findRequiredView(source, R.id.rule_action_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.rule_action_save, "method 'onClickSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickSave();
      }
    });
  }

  /**
   * Listeners on cancel, save and the other views remain set, and only the field references are
   * cleared.
   */
  @Override public void unbind(T target) {
    target.mHexView = null;
    target.mDeviceNameText = null;
    target.mActionControlContainer = null;
    target.mActionRemoveButton = null;
    target.mRuleActionSelectPrompt = null;
  }
}
