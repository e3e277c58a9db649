/*
 * Connects a DevicePickerView to its layout: bind looks up six views by id, stores them in the
 * view's fields, and sends close-button clicks and list item clicks to the view's handler methods.
 * unbind clears the same six fields.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class DevicePickerView$$ViewBinder<T extends DevicePickerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so every id here
    // must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.device_picker_container, "field 'mDevicePickerContainer'");
    target.mDevicePickerContainer = view;
    view = finder.findRequiredView(source, R.id.device_picker_list_container, "field 'mDevicePickerListContainer'");
    target.mDevicePickerListContainer = view;
    view = finder.findRequiredView(source, R.id.device_picker_scrim, "field 'mDevicePickerScrim'");
    target.mDevicePickerScrim = view;
    view = finder.findRequiredView(source, R.id.device_picker_close_button, "field 'mDevicePickerCloseButton' and method 'onClickCloseDevicePicker'");
    target.mDevicePickerCloseButton = view;
    // A click is ignored if it arrives before the re-enable posted by an earlier click has run, so
    // a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onClickCloseDevicePicker(v);
      }
    });
    view = finder.findRequiredView(source, R.id.device_picker_list, "field 'mDeviceListView' and method 'onDevicePickerItemClick'");
    // castView checks the view against the field's list type. The raw view is then cast to
    // AdapterView, so item clicks reach onDevicePickerItemClick with all four arguments and
    // without debouncing.
    target.mDeviceListView = finder.castView(view, R.id.device_picker_list, "field 'mDeviceListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onDevicePickerItemClick(parent, itemView, position, id);
        }
      });
    view = finder.findRequiredView(source, R.id.device_picker_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.device_picker_title, "field 'mTitleView'");
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mDevicePickerContainer = null;
    target.mDevicePickerListContainer = null;
    target.mDevicePickerScrim = null;
    target.mDevicePickerCloseButton = null;
    target.mDeviceListView = null;
    target.mTitleView = null;
  }
}
