/*
 * Binds LocationView's title bar, map view, spinner and save button by id. Taps on the save and
 * close buttons are routed to onClickSave and onClickCancel. Both clicks go through ButterKnife's
 * DebouncingOnClickListener, which drops a click that follows another too closely.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class LocationView$$ViewBinder<T extends LocationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.location_map_view, "field 'mLocationMapView'");
    target.mLocationMapView = finder.castView(view, R.id.location_map_view, "field 'mLocationMapView'");
    view = finder.findRequiredView(source, R.id.progress_spinner, "field 'mProgressSpinner'");
    target.mProgressSpinner = view;
    view = finder.findRequiredView(source, R.id.right_menu_button, "field 'mSaveButton' and method 'onClickSave'");
    target.mSaveButton = finder.castView(view, R.id.right_menu_button, "field 'mSaveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v) {
        target.onClickSave(
          v
        );
      }
    });
    // The close button has only a method binding, so no field holds it and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.left_menu_image_button, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View v) {
        target.onClickCancel(
          v
        );
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mLocationMapView = null;
    target.mProgressSpinner = null;
    target.mSaveButton = null;
  }
}
