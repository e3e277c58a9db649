/*
 * Connects a DeviceAlertView to its children. bind stores five required views on the target and
 * attaches click listeners so the action button calls onClickAction and the close button calls
 * onClickClose. unbind clears the same five fields.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class DeviceAlertView$$ViewBinder<T extends io.drarino.tokui.views.DeviceAlertView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.device_alert_badge, "field 'mBadgeView'");
    target.mBadgeView = finder.castView(view, R.id.device_alert_badge, "field 'mBadgeView'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'mDeviceNameText'");
    target.mDeviceNameText = finder.castView(view, R.id.device_name, "field 'mDeviceNameText'");
    view = finder.findRequiredView(source, R.id.device_alert_title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.device_alert_title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.device_alert_message, "field 'mMessageText'");
    target.mMessageText = finder.castView(view, R.id.device_alert_message, "field 'mMessageText'");
    view = finder.findRequiredView(source, R.id.device_alert_button, "field 'mActionButton' and method 'onClickAction'");
    target.mActionButton = finder.castView(view, R.id.device_alert_button, "field 'mActionButton'");
    // Both listeners debounce rapid repeated taps, so a burst of taps reaches the target's handler
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickAction();
        }
      });
    // The close button is looked up only to attach its listener; it has no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.device_alert_close, "method 'onClickClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onClickClose();
        }
      });
  }

  /**
   * Only field references are dropped; the listeners set in bind remain attached to the views.
   */
  @Override public void unbind(T target) {
    target.mBadgeView = null;
    target.mDeviceNameText = null;
    target.mTitleText = null;
    target.mMessageText = null;
    target.mActionButton = null;
  }
}
