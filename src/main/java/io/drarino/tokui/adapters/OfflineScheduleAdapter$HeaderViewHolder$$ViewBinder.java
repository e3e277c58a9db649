/*
 * Binds the day-title TextView of an OfflineScheduleAdapter header holder from its inflated header
 * view through ButterKnife, requiring the id to exist and casting it, and sets the field back to
 * null on unbind.
 */
package io.drarino.tokui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class OfflineScheduleAdapter$HeaderViewHolder$$ViewBinder<T extends OfflineScheduleAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.schedule_day_text, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.schedule_day_text, "field 'mTitleTextView'");
  }

  @Override public void unbind(T target) {
    target.mTitleTextView = null;
  }
}
