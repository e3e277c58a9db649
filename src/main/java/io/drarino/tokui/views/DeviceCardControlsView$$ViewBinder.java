/*
 * Finds the required control_container view in the source, casts it into mControlsContainer, and
 * clears that field on unbind.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class DeviceCardControlsView$$ViewBinder<T extends DeviceCardControlsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.control_container, "field 'mControlsContainer'");
    target.mControlsContainer = finder.castView(view, R.id.control_container, "field 'mControlsContainer'");
  }

  @Override public void unbind(T target) {
    target.mControlsContainer = null;
  }
}
