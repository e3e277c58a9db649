/*
 * Wires WifiSetupBegView's cancel and connect buttons to its onClickCancel and onClickConnect
 * handlers through debouncing click listeners, so rapid repeat taps are dropped. Both buttons must
 * exist in the layout. Unbind has nothing to clear because no fields are bound.
 */
package io.drarino.tokui.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class WifiSetupBegView$$ViewBinder<T extends io.drarino.tokui.views.WifiSetupBegView> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.wifi_setup_cancel_button, "method 'onClickCancel'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View clicked
			) {
				target.onClickCancel(clicked);
			}
		});
		view = finder.findRequiredView(source, R.id.wifi_setup_connect_button, "method 'onClickConnect'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View clicked
			) {
				target.onClickConnect(clicked);
			}
		});
	}

	@Override public void unbind(T target) {
	}
}
