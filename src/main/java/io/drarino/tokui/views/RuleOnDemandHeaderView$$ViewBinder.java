/*
 * Finds the rule_name_text view, casts it and stores it in the target's mRuleNameText; unbind
 * clears the field. If the view is absent, the lookup fails and names that field.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class RuleOnDemandHeaderView$$ViewBinder<T extends RuleOnDemandHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rule_name_text, "field 'mRuleNameText'");
    target.mRuleNameText = finder.castView(view, R.id.rule_name_text, "field 'mRuleNameText'");
  }

  @Override public void unbind(T target) {
    target.mRuleNameText = null;
  }
}
