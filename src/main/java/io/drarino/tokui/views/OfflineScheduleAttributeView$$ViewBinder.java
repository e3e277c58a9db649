/*
 * Binds the attribute control field of an OfflineScheduleAttributeView. The superclass binder runs
 * first, so fields inherited from the wizard page are bound before this class's own field. unbind
 * also calls super first, then clears the field.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class OfflineScheduleAttributeView$$ViewBinder<T extends io.drarino.tokui.views.OfflineScheduleAttributeView> extends io.drarino.tokui.views.OfflineScheduleWizardPageView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.scheduler_control_container, "field 'mAttributeControlView'");
    target.mAttributeControlView = finder.castView(view, R.id.scheduler_control_container, "field 'mAttributeControlView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mAttributeControlView = null;
  }
}
