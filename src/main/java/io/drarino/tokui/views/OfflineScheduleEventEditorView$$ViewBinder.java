/*
 * Wires the event editor's required child views into its fields and attaches click handlers that
 * forward to the editor's cancel, save and remove methods. The remove button is bound both as a
 * field and as a click source. Cancel and save are bound only as click sources, so `unbind` clears
 * the four fields but leaves the listeners on their views.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class OfflineScheduleEventEditorView$$ViewBinder<T extends io.drarino.tokui.views.OfflineScheduleEventEditorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.offline_event_day_picker, "field 'mDayPicker'");
    // The day picker must be a SegmentControl, because the editor reads its state and selects
    // segments through that class.
    target.mDayPicker = (SegmentControl) finder.castView(view, R.id.offline_event_day_picker, "field 'mDayPicker'");
    view = (View) finder.findRequiredView(source, R.id.offline_event_time_picker, "field 'mTimePicker'");
    target.mTimePicker = (TimePicker) finder.castView(view, R.id.offline_event_time_picker, "field 'mTimePicker'");
    view = (View) finder.findRequiredView(source, R.id.offline_event_action_control_container, "field 'mAtributeControlContainer'");
    // The field name keeps its spelling because the editor class declares it that way and the
    // binder assigns it by name.
    target.mAtributeControlContainer = (ViewGroup) finder.castView(view, R.id.offline_event_action_control_container, "field 'mAtributeControlContainer'");
    view = (View) finder.findRequiredView(source, R.id.offline_event_remove_button, "field 'mRemoveButton' and method 'onClickRemove'");
    target.mRemoveButton = (Button) finder.castView(view, R.id.offline_event_remove_button, "field 'mRemoveButton'");
    // DebouncingOnClickListener collapses rapid repeated taps into one call, so one quick double
    // tap does not remove an event twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRemove(p0);
      }
    });
    // No field holds this view. It is looked up only to attach the listener, and binding fails if
    // the id is absent.
    view = (View) finder.findRequiredView(source, R.id.offline_schedule_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCancel(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.offline_schedule_save, "method 'onClickSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSave(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only fields are cleared here. The click listeners stay attached and still reference the
    // target.
    target.mDayPicker = null;
    target.mTimePicker = null;
    target.mAtributeControlContainer = null;
    target.mRemoveButton = null;
  }
}
