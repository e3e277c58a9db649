/*
 * Connects a RuleOnDemandEditorView to its layout. It stores the name label, name container, name
 * field, notify setup view and save button in the target's fields, and routes clicks and keyboard
 * actions to the target's handlers. findRequiredView fails on any id missing from the layout.
 * unbind nulls the five fields but leaves the listeners attached to their views.
 */
package io.drarino.tokui.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class RuleOnDemandEditorView$$ViewBinder<T extends io.drarino.tokui.views.RuleOnDemandEditorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // rule_name_text is both a bound field and a click target, so one lookup serves both the cast
    // and the rename listener.
    view = finder.findRequiredView(source, R.id.rule_name_text, "field 'mRuleNameText' and method 'onClickToRename'");
    target.mRuleNameText = finder.castView(view, R.id.rule_name_text, "field 'mRuleNameText'");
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
        return target.onEditorActionName(textView, actionId, event);
      }
    });
    view = finder.findRequiredView(source, R.id.rule_notify_setup, "field 'mRuleNotifySetup'");
    target.mRuleNotifySetup = finder.castView(view, R.id.rule_notify_setup, "field 'mRuleNotifySetup'");
    view = finder.findRequiredView(source, R.id.rule_save, "field 'mSaveButton' and method 'onClickSave'");
    target.mSaveButton = finder.castView(view, R.id.rule_save, "field 'mSaveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickSave();
      }
    });
    // The cancel button is looked up only for its click handler and gets no field.
    view = finder.findRequiredView(source, R.id.rule_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickCancel();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRuleNameText = null;
    target.mRuleNameContainer = null;
    target.mNameEditText = null;
    target.mRuleNotifySetup = null;
    target.mSaveButton = null;
  }
}
