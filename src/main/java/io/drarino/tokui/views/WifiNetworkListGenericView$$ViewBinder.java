/*
 * Binds the extra fields and the cancel handler of WifiNetworkListGenericView on top of what the
 * WifiNetworkListView binder handles. bind runs the parent binder first, so inherited fields exist
 * before these nine are looked up, and unbind likewise clears the parent's fields before its own.
 * Each lookup fails at bind time if the layout lacks the id, and views whose field type is
 * narrower than View are cast to it.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class WifiNetworkListGenericView$$ViewBinder<T extends WifiNetworkListGenericView> extends WifiNetworkListView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.wifi_connect_progress, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.wifi_connect_title_label, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.wifi_connect_title_label, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.wifi_connect_message_label, "field 'mMessageText'");
    target.mMessageText = finder.castView(view, R.id.wifi_connect_message_label, "field 'mMessageText'");
    view = finder.findRequiredView(source, R.id.network_error, "field 'mErrorContainer'");
    target.mErrorContainer = view;
    view = finder.findRequiredView(source, R.id.device_gauge_view, "field 'mDeviceView'");
    target.mDeviceView = finder.castView(view, R.id.device_gauge_view, "field 'mDeviceView'");
    view = finder.findRequiredView(source, R.id.wifi_connect_phone, "field 'mBeaconPhone'");
    target.mBeaconPhone = view;
    // Both beacon containers are cast to ViewGroup because newInstance adds a WifiBeaconView into
    // each.
    view = finder.findRequiredView(source, R.id.phone_beacon_container, "field 'mPhoneBeaconConainer'");
    target.mPhoneBeaconConainer = finder.castView(view, R.id.phone_beacon_container, "field 'mPhoneBeaconConainer'");
    view = finder.findRequiredView(source, R.id.device_beacon_container, "field 'mDeviceBeaconConainer'");
    target.mDeviceBeaconConainer = finder.castView(view, R.id.device_beacon_container, "field 'mDeviceBeaconConainer'");
    // The left menu button has no field and is looked up only to forward debounced clicks to
    // onClickCancel.
    view = finder.findRequiredView(source, R.id.left_menu_button, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClickCancel(v);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTitleBar = null;
    target.mProgressView = null;
    target.mTitleText = null;
    target.mMessageText = null;
    target.mErrorContainer = null;
    target.mDeviceView = null;
    target.mBeaconPhone = null;
    target.mPhoneBeaconConainer = null;
    target.mDeviceBeaconConainer = null;
  }
}
