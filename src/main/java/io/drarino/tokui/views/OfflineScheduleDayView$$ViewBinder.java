/*
 * Attaches an OfflineScheduleDayView to its layout. Each required child is looked up by id and
 * stored in its field, cast where the field is narrower than View. Five of those views get a
 * DebouncingOnClickListener that calls one of the view's package-private click handlers. The close
 * button is only given a listener and is never stored in a field. unbind nulls the twelve stored
 * fields but leaves the listeners attached to the views.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class OfflineScheduleDayView$$ViewBinder<T extends OfflineScheduleDayView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.base_container, "field 'mBaseContainer' and method 'onClickEmptySpace'");
    target.mBaseContainer = finder.castView(view, R.id.base_container, "field 'mBaseContainer'");
    // DebouncingOnClickListener suppresses rapid repeat clicks. A tap on the background container
    // clears the editor selection through onClickEmptySpace.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEmptySpace();
      }
    });
    view = finder.findRequiredView(source, R.id.day_name_large_text, "field 'mDayNameLargeText'");
    target.mDayNameLargeText = finder.castView(view, R.id.day_name_large_text, "field 'mDayNameLargeText'");
    view = finder.findRequiredView(source, R.id.detail_day_name_text, "field 'mDetailDayNameText'");
    target.mDetailDayNameText = finder.castView(view, R.id.detail_day_name_text, "field 'mDetailDayNameText'");
    view = finder.findRequiredView(source, R.id.detail_time_span_text, "field 'mDetailTimeSpanText'");
    target.mDetailTimeSpanText = finder.castView(view, R.id.detail_time_span_text, "field 'mDetailTimeSpanText'");
    view = finder.findRequiredView(source, R.id.event_detail_container, "field 'mEventDetailContainer'");
    target.mEventDetailContainer = view;
    view = finder.findRequiredView(source, R.id.create_start_time_day_name_text, "field 'mCreateStartTimeDayNameText'");
    target.mCreateStartTimeDayNameText = finder.castView(view, R.id.create_start_time_day_name_text, "field 'mCreateStartTimeDayNameText'");
    view = finder.findRequiredView(source, R.id.create_start_time_text, "field 'mCreateStartTimeText'");
    target.mCreateStartTimeText = finder.castView(view, R.id.create_start_time_text, "field 'mCreateStartTimeText'");
    view = finder.findRequiredView(source, R.id.day_editor, "field 'mDayEditorView'");
    target.mDayEditorView = finder.castView(view, R.id.day_editor, "field 'mDayEditorView'");
    view = finder.findRequiredView(source, R.id.clear_schedule_button, "field 'mClearScheduleButton' and method 'onClickClearSchedule'");
    // Stored as a plain View; only its visibility, enabled state and alpha are changed later.
    target.mClearScheduleButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClearSchedule();
      }
    });
    view = finder.findRequiredView(source, R.id.clear_time_button, "field 'mClearTimeButton' and method 'onClickClearTime'");
    target.mClearTimeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClearTime();
      }
    });
    view = finder.findRequiredView(source, R.id.create_start_time_button, "field 'mCreateStartTimeButton' and method 'onClickCreateStartTime'");
    target.mCreateStartTimeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCreateStartTime();
      }
    });
    view = finder.findRequiredView(source, R.id.create_start_time_container, "field 'mCreateStartTimeContainer'");
    target.mCreateStartTimeContainer = view;
    // scheduler_close has no field, so its view is used only to attach the close listener.
    view = finder.findRequiredView(source, R.id.scheduler_close, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mBaseContainer = null;
    target.mDayNameLargeText = null;
    target.mDetailDayNameText = null;
    target.mDetailTimeSpanText = null;
    target.mEventDetailContainer = null;
    target.mCreateStartTimeDayNameText = null;
    target.mCreateStartTimeText = null;
    target.mDayEditorView = null;
    target.mClearScheduleButton = null;
    target.mClearTimeButton = null;
    target.mCreateStartTimeButton = null;
    target.mCreateStartTimeContainer = null;
  }
}
