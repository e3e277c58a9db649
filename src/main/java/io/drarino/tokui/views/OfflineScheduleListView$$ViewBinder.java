/*
 * Binds the schedule list's event RecyclerView, add button and master switch to their fields. It
 * routes add-button taps, through a debouncing listener, to the list's add handler. `unbind`
 * clears the three fields and leaves the listener on the button.
 */
package io.drarino.tokui.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class OfflineScheduleListView$$ViewBinder<T extends io.drarino.tokui.views.OfflineScheduleListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.offline_schedule_event_list, "field 'mScheduleEventList'");
    target.mScheduleEventList = (RecyclerView) finder.castView(view, R.id.offline_schedule_event_list, "field 'mScheduleEventList'");
    // The add button serves as both a field and a click source, so one lookup feeds both.
    view = (View) finder.findRequiredView(source, R.id.offline_schedule_add_button, "field 'mAddSchedule' and method 'onClickAddScheduleButton'");
    target.mAddSchedule = (ImageButton) finder.castView(view, R.id.offline_schedule_add_button, "field 'mAddSchedule'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAddScheduleButton(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.schedule_master_switch, "field 'mMasterSwitch'");
    // The master switch must be a SwitchView, whose observable the list subscribes to.
    target.mMasterSwitch = (SwitchView) finder.castView(view, R.id.schedule_master_switch, "field 'mMasterSwitch'");
  }

  @Override public void unbind(T target) {
    target.mScheduleEventList = null;
    target.mAddSchedule = null;
    target.mMasterSwitch = null;
  }
}
