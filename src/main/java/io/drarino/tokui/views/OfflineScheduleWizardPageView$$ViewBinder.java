/*
 * Binds the next and done buttons that any wizard page may contain and sends their clicks to
 * onClickNext and onClickDone. Both lookups are optional, so a page layout can leave out either
 * button. The field is then null and no listener is set, which is why the page's button methods
 * check for null. unbind clears both fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class OfflineScheduleWizardPageView$$ViewBinder<T extends OfflineScheduleWizardPageView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.offline_schedule_next_button, null);
    target.mNextButton = finder.castView(view, R.id.offline_schedule_next_button, "field 'mNextButton'");
    if (view != null) {
      // The debouncing listener filters rapid repeated taps, so one quick double tap does not
      // advance two pages.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onClickNext();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.offline_schedule_done_button, null);
    target.mDoneButton = finder.castView(view, R.id.offline_schedule_done_button, "field 'mDoneButton'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onClickDone();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    target.mNextButton = null;
    target.mDoneButton = null;
  }
}
