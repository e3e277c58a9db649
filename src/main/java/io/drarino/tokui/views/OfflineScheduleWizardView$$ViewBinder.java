/*
 * Binds the wizard's pager and back button and sends clicks on the back and close buttons to
 * onClickBack and onClickClose. All three lookups are required, so a layout without any of these
 * ids fails while binding. The close button gets only a listener and no field, so unbind clears
 * just the pager and the back button.
 */
package io.drarino.tokui.views;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class OfflineScheduleWizardView$$ViewBinder<T extends OfflineScheduleWizardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scheduler_wizard_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.scheduler_wizard_viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.scheduler_back, "field 'mBackButton' and method 'onClickBack'");
    target.mBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickBack();
      }
    });
    view = finder.findRequiredView(source, R.id.scheduler_close, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickClose();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mBackButton = null;
  }
}
