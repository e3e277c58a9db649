/*
 * Wires the views of a DeviceDetailView to its fields. bind looks up each view id in the source
 * through the Finder, casts it to the field's type and assigns it, and routes clicks on the device
 * hex to onClickHex. unbind nulls the same fields afterwards. The description passed with each
 * lookup names the field, and the method where there is one, so a missing or wrongly typed view
 * can be reported by name. bind has to run before the target reads any of these fields.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

@SuppressWarnings("unchecked")
public class DeviceDetailView$$ViewBinder<T extends io.drarino.tokui.views.DeviceDetailView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mDetailBackground is declared as a plain View, so the found view is assigned directly
    // without castView.
    view = finder.findRequiredView(source, R.id.detail_background, "field 'mDetailBackground'");
    target.mDetailBackground = view;
    view = finder.findRequiredView(source, R.id.profile_rotary_menu, "field 'mProfileRotaryMenu'");
    target.mProfileRotaryMenu = finder.castView(view, R.id.profile_rotary_menu, "field 'mProfileRotaryMenu'");
    view = finder.findRequiredView(source, R.id.device_detail_scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.device_detail_scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.control_container, "field 'mControlContainer'");
    target.mControlContainer = finder.castView(view, R.id.control_container, "field 'mControlContainer'");
    view = finder.findRequiredView(source, R.id.device_hex_anim, "field 'mAnimHexView'");
    target.mAnimHexView = finder.castView(view, R.id.device_hex_anim, "field 'mAnimHexView'");
    // A single lookup serves both the field and the click handler, which is why its description
    // names both.
    view = finder.findRequiredView(source, R.id.device_hex, "field 'mDeviceHexView' and method 'onClickHex'");
    target.mDeviceHexView = finder.castView(view, R.id.device_hex, "field 'mDeviceHexView'");
    // Clicks on the device hex go through a debouncing listener before reaching onClickHex, so
    // rapid repeated taps are collapsed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clickedView
      ) {
        target.onClickHex(clickedView);
      }
    });
    // detail_text is optional: when the layout lacks it, mDetailText stays null, and
    // DeviceDetailView checks for null before each use.
    view = finder.findOptionalView(source, R.id.detail_text, null);
    target.mDetailText = finder.castView(view, R.id.detail_text, "field 'mDetailText'");
    view = finder.findRequiredView(source, R.id.device_detail_container, "field 'mDeviceDetailContainer'");
    target.mDeviceDetailContainer = finder.castView(view, R.id.device_detail_container, "field 'mDeviceDetailContainer'");
    view = finder.findRequiredView(source, R.id.info_bar_view, "field 'mInfoBarView'");
    target.mInfoBarView = finder.castView(view, R.id.info_bar_view, "field 'mInfoBarView'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mActionBarText'");
    target.mActionBarText = finder.castView(view, R.id.action_bar_title, "field 'mActionBarText'");
  }

  @Override
  public void unbind(T target) {
    // unbind clears only the fields; the click listener stays attached to the device hex view
    // itself.
    target.mDetailBackground = null;
    target.mProfileRotaryMenu = null;
    target.mScrollView = null;
    target.mControlContainer = null;
    target.mAnimHexView = null;
    target.mDeviceHexView = null;
    target.mDetailText = null;
    target.mDeviceDetailContainer = null;
    target.mInfoBarView = null;
    target.mActionBarText = null;
  }
}
