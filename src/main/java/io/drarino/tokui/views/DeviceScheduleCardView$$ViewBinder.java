/*
 * Connects a DeviceScheduleCardView to its layout: it stores the event list, add button and master
 * switch, checking each against its field's type, and sends debounced add-button clicks to
 * onClickAddScheduleButton. unbind clears those three fields.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DeviceScheduleCardView$$ViewBinder<T extends DeviceScheduleCardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails with the quoted description, so the layout must contain all three views.
    view = finder.findRequiredView(source, R.id.offline_schedule_event_list, "field 'mScheduleEventList'");
    target.mScheduleEventList = finder.castView(view, R.id.offline_schedule_event_list, "field 'mScheduleEventList'");
    view = finder.findRequiredView(source, R.id.offline_schedule_add_button, "field 'mAddSchedule' and method 'onClickAddScheduleButton'");
    target.mAddSchedule = finder.castView(view, R.id.offline_schedule_add_button, "field 'mAddSchedule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickAddScheduleButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.schedule_master_switch, "field 'mMasterSwitch'");
    target.mMasterSwitch = finder.castView(view, R.id.schedule_master_switch, "field 'mMasterSwitch'");
  }

  /**
   * The add button keeps its click listener after unbind.
   */
  @Override public void unbind(T target) {
    target.mScheduleEventList = null;
    target.mAddSchedule = null;
    target.mMasterSwitch = null;
  }
}
