/*
 * Connects a NameDeviceView's annotated fields and click handlers to views in its inflated layout,
 * and clears those fields again afterwards. bind looks up each required view by resource id, casts
 * it to the field's declared type and assigns it. The set, skip and left-menu buttons also get
 * debouncing click listeners that forward to the target's handler methods. unbind nulls the same
 * seven fields that bind assigned.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class NameDeviceView$$ViewBinder<T extends io.drarino.tokui.views.NameDeviceView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used in Butter Knife's error message when the id is missing from
    // the layout, so a renamed or removed view fails here at bind time.
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.name_device_title_label, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.name_device_title_label, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.device_gauge_view, "field 'mDeviceView'");
    target.mDeviceView = finder.castView(view, R.id.device_gauge_view, "field 'mDeviceView'");
    view = finder.findRequiredView(source, R.id.name_device_edit_text, "field 'mNameEditText'");
    target.mNameEditText = finder.castView(view, R.id.name_device_edit_text, "field 'mNameEditText'");
    view = finder.findRequiredView(source, R.id.location_container, "field 'mLocationContainer'");
    // mLocationContainer is declared as a plain View, so the found view is assigned without a
    // cast.
    target.mLocationContainer = view;
    view = finder.findRequiredView(source, R.id.location_map_view, "field 'mLocationMapView'");
    target.mLocationMapView = finder.castView(view, R.id.location_map_view, "field 'mLocationMapView'");
    // A single lookup serves both the field assignment and the click listener, which is why the
    // description names both.
    view = finder.findRequiredView(source, R.id.name_device_set_button, "field 'mSetButton' and method 'onClickSet'");
    target.mSetButton = finder.castView(view, R.id.name_device_set_button, "field 'mSetButton'");
    // The debouncing listener suppresses rapid repeated clicks, so a double tap on Set does not
    // start two saves before the button is disabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickSet(clickedView);
      }
    });
    // The skip button has no field, so it only gets a listener and unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.name_device_skip_button, "method 'onClickSkip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickSkip(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.left_menu_button, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickCancel(clickedView);
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on their views and keep
   * their reference to the target.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mTitleText = null;
    target.mDeviceView = null;
    target.mNameEditText = null;
    target.mLocationContainer = null;
    target.mLocationMapView = null;
    target.mSetButton = null;
  }
}
