/*
 * Connects an InfoBarDeviceErrorView to its inflated layout. bind looks up each required child by
 * id under source, stores it in the target's package-visible field and casts it where the field is
 * narrower than View. It also attaches debounced click listeners that forward to the target's
 * handlers. unbind nulls the same eight fields but does not remove the listeners, so the views
 * keep references back to the target.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class InfoBarDeviceErrorView$$ViewBinder<T extends io.drarino.tokui.views.InfoBarDeviceErrorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing id reports which binding
    // needed it; the one view serves as field and click target.
    view = finder.findRequiredView(source, R.id.bar_device_error_expand_container, "field 'mExpandContainerView' and method 'onExpandViewClick'");
    target.mExpandContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExpandViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bar_device_error_expand, "field 'mExpandView'");
    target.mExpandView = view;
    view = finder.findRequiredView(source, R.id.bar_device_error_expand_content, "field 'mExpandContentView'");
    // castView checks the found view against the field's ViewGroup type before assigning it,
    // unlike the plain View assignments.
    target.mExpandContentView = finder.castView(view, R.id.bar_device_error_expand_content, "field 'mExpandContentView'");
    view = finder.findRequiredView(source, R.id.bar_device_error_content, "field 'mBarContent' and method 'onBarViewClick'");
    target.mBarContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBarViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bar_device_error_link_container, "field 'mConnectLinkContainer'");
    target.mConnectLinkContainer = view;
    view = finder.findRequiredView(source, R.id.bar_device_error_link_arrow, "field 'mArrow'");
    target.mArrow = view;
    view = finder.findRequiredView(source, R.id.bar_device_error_title, "field 'barTitle'");
    target.barTitle = finder.castView(view, R.id.bar_device_error_title, "field 'barTitle'");
    view = finder.findRequiredView(source, R.id.bar_device_error_icon, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.bar_device_error_icon, "field 'iconView'");
    // The close button only gets a listener; no field keeps it, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.bar_device_error_close_button, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickClose(p0);
      }
    });
  }

  /**
   * Clears exactly the fields bind set; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mExpandContainerView = null;
    target.mExpandView = null;
    target.mExpandContentView = null;
    target.mBarContent = null;
    target.mConnectLinkContainer = null;
    target.mArrow = null;
    target.barTitle = null;
    target.iconView = null;
  }
}
