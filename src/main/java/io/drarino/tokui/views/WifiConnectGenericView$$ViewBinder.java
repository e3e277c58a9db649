/*
 * Connects a WifiConnectGenericView to its layout: bind finds each required view by id, casts it
 * to the field's type where the field is narrower than View, and hooks three buttons to the view's
 * click methods. The next, try-again and left-menu buttons each get a debounced listener that
 * forwards to onClickNext, onClickTryAgain or onClickCancle. unbind nulls the eight view fields
 * but leaves the click listeners on the views.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

// Generated code from Butter Knife. Do not modify!
public class WifiConnectGenericView$$ViewBinder<T extends WifiConnectGenericView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.wifi_connect_progress, "field 'mProgressView'");
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.wifi_connect_title_label, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.wifi_connect_title_label, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.wifi_connect_message_label, "field 'mMessageTextView'");
    target.mMessageTextView = finder.castView(view, R.id.wifi_connect_message_label, "field 'mMessageTextView'");
    view = finder.findRequiredView(source, R.id.device_gauge_view, "field 'mDeviceView'");
    target.mDeviceView = finder.castView(view, R.id.device_gauge_view, "field 'mDeviceView'");
    // One lookup serves both the mNextButton field and its click handler, which is why the
    // description names both uses for the failure message.
    view = finder.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onClickNext'");
    target.mNextButton = finder.castView(view, R.id.next_button, "field 'mNextButton'");
    // DebouncingOnClickListener drops clicks on any debounced view until the main thread runs the
    // re-enable step posted after the previous click, so a quick double tap calls onClickNext
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClickNext(v);
      }
    });
    view = finder.findRequiredView(source, R.id.try_again_button, "field 'mTryAgainButton' and method 'onClickTryAgain'");
    target.mTryAgainButton = finder.castView(view, R.id.try_again_button, "field 'mTryAgainButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClickTryAgain(v);
      }
    });
    view = finder.findRequiredView(source, R.id.device_beacon_container, "field 'mDeviceBeaconConainer'");
    target.mDeviceBeaconConainer = finder.castView(view, R.id.device_beacon_container, "field 'mDeviceBeaconConainer'");
    // The left menu button is looked up only for its click handler and has no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.left_menu_button, "method 'onClickCancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClickCancle(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mProgressView = null;
    target.mTitleTextView = null;
    target.mMessageTextView = null;
    target.mDeviceView = null;
    target.mNextButton = null;
    target.mTryAgainButton = null;
    target.mDeviceBeaconConainer = null;
  }
}
