/*
 * Binds the device-card browser's fields and click handlers to the views in its inflated layout.
 * bind looks up each id in source, stores five of the views in the target's package-visible
 * fields, and routes clicks on four buttons to the target's handler methods. unbind clears those
 * same five fields. The two empty-state buttons get click handlers but no field, so unbind has
 * nothing to clear for them.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DeviceBrowserCardView$$ViewBinder<T extends DeviceBrowserCardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field in its message, when the id is absent from
    // source, so every id looked up here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.device_cards_view, "field 'mDeviceCardsView'");
    target.mDeviceCardsView = finder.castView(view, R.id.device_cards_view, "field 'mDeviceCardsView'");
    view = finder.findRequiredView(source, R.id.no_device_view, "field 'mNoDeviceView'");
    target.mNoDeviceView = view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.left_menu_image_button, "field 'mLeftMenuButton' and method 'onClickMenuButton'");
    target.mLeftMenuButton = finder.castView(view, R.id.left_menu_image_button, "field 'mLeftMenuButton'");
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been
    // dispatched, so a fast double tap reaches onClickMenuButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickMenuButton(v);
      }
    });
    view = finder.findRequiredView(source, R.id.right_menu_image_button, "field 'mRightMenuButton' and method 'onClickAddDevice'");
    target.mRightMenuButton = finder.castView(view, R.id.right_menu_image_button, "field 'mRightMenuButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickAddDevice(v);
      }
    });
    view = finder.findRequiredView(source, R.id.no_device_add_button, "method 'onClickNoDeviceAddDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickNoDeviceAddDevice(v);
      }
    });
    view = finder.findRequiredView(source, R.id.buy_device_button, "method 'onClickNoDeviceBuyDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickNoDeviceBuyDevice(v);
      }
    });
  }

  /**
   * Only the field references are dropped; the listeners set in bind stay on their views and still
   * hold target through the anonymous classes.
   */
  @Override public void unbind(T target) {
    target.mDeviceCardsView = null;
    target.mNoDeviceView = null;
    target.mTitleBar = null;
    target.mLeftMenuButton = null;
    target.mRightMenuButton = null;
  }
}
