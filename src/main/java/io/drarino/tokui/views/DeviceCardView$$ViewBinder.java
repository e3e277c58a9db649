/*
 * Looks up each child view that DeviceCardView binds, casts it and stores it in the card's
 * package-visible fields, then routes clicks on the two badge views to the card's badge handlers.
 * bind needs the card's layout already inflated, because every lookup is required and fails if an
 * id is missing. unbind clears only the seven field references; the click listeners set in bind
 * stay on their views.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DeviceCardView$$ViewBinder<T extends DeviceCardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field or method name goes into the error message if the id is absent or the view
    // has the wrong type, so it must match the target's member.
    view = finder.findRequiredView(source, R.id.device_state, "field 'mDeviceStateText'");
    target.mDeviceStateText = finder.castView(view, R.id.device_state, "field 'mDeviceStateText'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'mDeviceNameText'");
    target.mDeviceNameText = finder.castView(view, R.id.device_name, "field 'mDeviceNameText'");
    view = finder.findRequiredView(source, R.id.device_gauge_view, "field 'mDeviceView'");
    target.mDeviceView = finder.castView(view, R.id.device_gauge_view, "field 'mDeviceView'");
    view = finder.findRequiredView(source, R.id.device_alert_container, "field 'mDeviceAlertView'");
    target.mDeviceAlertView = finder.castView(view, R.id.device_alert_container, "field 'mDeviceAlertView'");
    view = finder.findRequiredView(source, R.id.device_card_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.device_card_viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.device_settings_page_indicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.device_settings_page_indicator, "field 'mPageIndicator'");
    view = finder.findRequiredView(source, R.id.card_controls_view, "field 'mControlsView'");
    target.mControlsView = finder.castView(view, R.id.card_controls_view, "field 'mControlsView'");
    // The badge view is never kept in a field; only its click listener is installed.
    view = finder.findRequiredView(source, R.id.device_left_badge, "method 'onClickConnectivityAlertBadge'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so one tap calls the card handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClickConnectivityAlertBadge();
      }
    });
    view = finder.findRequiredView(source, R.id.device_right_badge, "method 'onClickAttributeAlertBadge'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClickAttributeAlertBadge();
      }
    });
  }

  /**
   * Listeners are left in place, so a badge click after unbind still reaches the target's handler.
   */
  @Override public void unbind(T target) {
    target.mDeviceStateText = null;
    target.mDeviceNameText = null;
    target.mDeviceView = null;
    target.mDeviceAlertView = null;
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mControlsView = null;
  }
}
