/*
 * Connects the automation screen's views to a DeviceAutomationViewController through ButterKnife.
 * bind looks up each required view by id in the source, casts it to the field's type and stores it
 * on the target. It also sends clicks on the create button to onClickAutomationCreate. unbind
 * clears the same six fields, so the target keeps no views after it runs.
 */
package io.drarino.tokui.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.views.DrarinoButton;

public class DeviceAutomationViewController$$ViewBinder<T extends io.drarino.tokui.controllers.DeviceAutomationViewController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.automation_progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.automation_progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.automation_error, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.automation_error, "field 'mErrorText'");
    view = finder.findRequiredView(source, R.id.automation_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.automation_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.automation_list_container, "field 'mRuleListContainer'");
    target.mRuleListContainer = finder.castView(view, R.id.automation_list_container, "field 'mRuleListContainer'");
    // The description names both the field and the click method, so an error for a missing view
    // reports both uses of it.
    view = finder.findRequiredView(source, R.id.automation_create_button, "field 'mCreateButton' and method 'onClickAutomationCreate'");
    target.mCreateButton = finder.castView(view, R.id.automation_create_button, "field 'mCreateButton'");
    // The listener goes on the view that was found, which is the same object stored in
    // mCreateButton. DebouncingOnClickListener drops clicks that arrive too soon after one
    // another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAutomationCreate(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.automation_divider_line, "field 'mDividerLine'");
    // The divider is stored as a plain View, so it needs no cast.
    target.mDividerLine = view;
  }

  /**
   * Only the fields are cleared; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.mProgress = null;
    target.mErrorText = null;
    target.mContainer = null;
    target.mRuleListContainer = null;
    target.mCreateButton = null;
    target.mDividerLine = null;
  }
}
