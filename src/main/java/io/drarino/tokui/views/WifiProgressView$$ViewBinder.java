/*
 * Binds WifiProgressView's mWifiActivityView to the wifi_activity_view child, which must exist in
 * the layout, and clears the field on unbind. ButterKnife.bind in the view's onFinishInflate runs
 * this binding.
 */
package io.drarino.tokui.views;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class WifiProgressView$$ViewBinder<T extends io.drarino.tokui.views.WifiProgressView> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.wifi_activity_view, "field 'mWifiActivityView'");
		target.mWifiActivityView = finder.castView(view, R.id.wifi_activity_view, "field 'mWifiActivityView'");
	}

	@Override public void unbind(T target) {
		target.mWifiActivityView = null;
	}
}
