/*
 * Wires the two beacon views of a WifiBeaconView: bind looks up each required view by id and
 * stores it in the matching field, and unbind clears both fields so the target no longer holds
 * them.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class WifiBeaconView$$ViewBinder<T extends WifiBeaconView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wifi_connect_phone_beacon1, "field 'mPhoneBeacon1'");
    target.mPhoneBeacon1 = view;
    view = finder.findRequiredView(source, R.id.wifi_connect_phone_beacon2, "field 'mPhoneBeacon2'");
    target.mPhoneBeacon2 = view;
  }

  @Override public void unbind(T target) {
    target.mPhoneBeacon1 = null;
    target.mPhoneBeacon2 = null;
  }
}
