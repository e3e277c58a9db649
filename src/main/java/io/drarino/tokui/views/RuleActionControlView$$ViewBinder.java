/*
 * Connects a RuleActionControlView to its inflated layout. Each child is looked up by id in source
 * and cast into the matching target field. The lookup fails with the quoted description if the id
 * is absent. The add button, remove button and title container each get a click listener, and all
 * three call onClickToggleActivate. unbind clears the five field references.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class RuleActionControlView$$ViewBinder<T extends RuleActionControlView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rule_action_gauge, "field 'mGaugeButton'");
    target.mGaugeButton = finder.castView(view, R.id.rule_action_gauge, "field 'mGaugeButton'");
    view = finder.findRequiredView(source, R.id.rule_action_control_label, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.rule_action_control_label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.rule_action_control_container, "field 'mControlContainer'");
    target.mControlContainer = finder.castView(view, R.id.rule_action_control_container, "field 'mControlContainer'");
    // This view fills a field and also receives a click listener, so the description names both
    // for the lookup's error message.
    view = finder.findRequiredView(source, R.id.rule_action_control_add, "field 'mAddButton' and method 'onClickToggleActivate'");
    target.mAddButton = finder.castView(view, R.id.rule_action_control_add, "field 'mAddButton'");
    // DebouncingOnClickListener collapses rapid repeat clicks, so a double tap toggles only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickToggleActivate();
      }
    });
    view = finder.findRequiredView(source, R.id.rule_action_control_remove, "field 'mRemoveButton' and method 'onClickToggleActivate'");
    target.mRemoveButton = finder.castView(view, R.id.rule_action_control_remove, "field 'mRemoveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickToggleActivate();
      }
    });
    // Only a listener is attached here, with no field, so tapping anywhere on the title toggles
    // the control like the add and remove buttons.
    view = finder.findRequiredView(source, R.id.rule_action_title_container, "method 'onClickToggleActivate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickToggleActivate();
      }
    });
  }

  /**
   * Only the field references are nulled, and the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mGaugeButton = null;
    target.mLabel = null;
    target.mControlContainer = null;
    target.mAddButton = null;
    target.mRemoveButton = null;
  }
}
