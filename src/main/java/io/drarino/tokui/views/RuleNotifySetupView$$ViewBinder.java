/*
 * Binds the rule_notify_switch view of a RuleNotifySetupView into its mSwitch field, casting it to
 * the field's type; unbind clears that field again.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class RuleNotifySetupView$$ViewBinder<T extends io.drarino.tokui.views.RuleNotifySetupView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rule_notify_switch, "field 'mSwitch'");
    target.mSwitch = finder.castView(view, R.id.rule_notify_switch, "field 'mSwitch'");
  }

  @Override public void unbind(T target) {
    target.mSwitch = null;
  }
}
