/*
 * Wires a RuleListView to its inflated layout. bind looks up four views by id and stores them in
 * the target's fields, casting the list and the progress bar to their types. It also attaches
 * click listeners to two buttons, and both call onClickAddButton. findRequiredView fails when an
 * id is absent from the layout, so every id here must exist. unbind clears only the four fields;
 * the click listeners stay on their views.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class RuleListView$$ViewBinder<T extends io.drarino.tokui.views.RuleListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rule_list_container, "field 'mRuleListContainer'");
    target.mRuleListContainer = view;
    view = finder.findRequiredView(source, R.id.rule_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.rule_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.rule_list_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.rule_list_progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.rule_list_empty_container, "field 'mRuleListEmptyContainer'");
    target.mRuleListEmptyContainer = view;
    // DebouncingOnClickListener drops extra clicks that arrive in the same burst, so a double tap
    // runs onClickAddButton once.
    view = finder.findRequiredView(source, R.id.rule_add_button, "method 'onClickAddButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickAddButton(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.automation_create_button, "method 'onClickAddButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClickAddButton(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRuleListContainer = null;
    target.mListView = null;
    target.mProgressBar = null;
    target.mRuleListEmptyContainer = null;
  }
}
