/*
 * Looks up each view that LocationMapView needs by its resource id and stores it in the matching
 * field. Where the field has a narrower type, the view is cast first. It also hooks the address
 * field's focus changes to the view's handler. bind must run before the target touches any of
 * these fields, and unbind clears them again.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class LocationMapView$$ViewBinder<T extends LocationMapView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address_container, "field 'mapAddressContainer'");
    target.mapAddressContainer = view;
    view = finder.findRequiredView(source, R.id.map_container, "field 'mapContainer'");
    target.mapContainer = view;
    view = finder.findRequiredView(source, R.id.mapview, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.mapview, "field 'mMapView'");
    // The description names both the field and the method, so a missing address_field is reported
    // for both uses.
    view = finder.findRequiredView(source, R.id.address_field, "field 'mAddress' and method 'onAddressFocusChanged'");
    target.mAddress = finder.castView(view, R.id.address_field, "field 'mAddress'");
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      // Every focus change, gained or lost, is forwarded here; onAddressFocusChanged itself acts
      // only when focus is lost.
      @Override public void onFocusChange(
          View v,
          boolean hasFocus) {
        target.onAddressFocusChanged(hasFocus
        );
      }
    });
    view = finder.findRequiredView(source, R.id.location_header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.location_enable_switch, "field 'enableSwitch'");
    target.enableSwitch = finder.castView(view, R.id.location_enable_switch, "field 'enableSwitch'");
    view = finder.findRequiredView(source, R.id.map_scrim, "field 'scrim'");
    target.scrim = view;
    view = finder.findRequiredView(source, R.id.map_pin, "field 'pin'");
    target.pin = view;
  }

  @Override public void unbind(T target) {
    target.mapAddressContainer = null;
    target.mapContainer = null;
    target.mMapView = null;
    target.mAddress = null;
    target.header = null;
    target.enableSwitch = null;
    target.scrim = null;
    target.pin = null;
  }
}
