/*
 * Connects the four buttons of a RuleTypePickerView to its click handlers. For each button id,
 * bind looks the view up through the ButterKnife finder and attaches a listener that forwards the
 * click to the matching method on the target. findRequiredView fails if an id is missing from the
 * source, and the quoted method name identifies the binding in that error. unbind does nothing,
 * because no fields of the target are assigned.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class RuleTypePickerView$$ViewBinder<T extends RuleTypePickerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.automation_cancel, "method 'onClickCancel'");
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
    // tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickCancel();
      }
    });
    // Unlike the cancel handler, the type handlers take the clicked view, passed straight through
    // from doClick.
    view = finder.findRequiredView(source, R.id.automation_type_schedule, "method 'onClickScheduleType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickScheduleType(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.automation_type_link, "method 'onClickDeviceLinkType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickDeviceLinkType(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.automation_type_on_demand, "method 'onClickOnDemandType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickOnDemandType(clickedView);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
