/*
 * Binds the DeviceBrowserHexView's hex grid, layout toggle button and action bar title from the
 * inflated source into the target's fields, and clears those fields again on unbind.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DeviceBrowserHexView$$ViewBinder<T extends DeviceBrowserHexView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field in
    // that error, so each of the three ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.device_hex_grid, "field 'mDeviceHexLayout'");
    target.mDeviceHexLayout = finder.castView(view, R.id.device_hex_grid, "field 'mDeviceHexLayout'");
    view = finder.findRequiredView(source, R.id.layout_toggle_button, "field 'mHexLayoutToggleButton' and method 'onClickLayoutToggle'");
    target.mHexLayoutToggleButton = finder.castView(view, R.id.layout_toggle_button, "field 'mHexLayoutToggleButton'");
    // The listener debounces rapid repeated clicks before calling onClickLayoutToggle on the
    // target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickLayoutToggle();
      }
    });
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mActionBarText'");
    target.mActionBarText = finder.castView(view, R.id.action_bar_title, "field 'mActionBarText'");
  }

  @Override public void unbind(T target) {
    target.mDeviceHexLayout = null;
    target.mHexLayoutToggleButton = null;
    target.mActionBarText = null;
  }
}
