/*
 * Wifi setup prompt view whose connect and cancel buttons are forwarded to a
 * WifiSetupBegPresenter. start(accountId) creates the presenter, so it must run before clicks,
 * getObservable, onBackPressed or stop. Detaching from the window calls stop, which stops the
 * presenter and hides any cancel confirmation dialog. confirmCancel shows a popup on the parent
 * and exposes its button clicks as an Observable.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.functions.Action0;
import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.presenters.WifiSetupBegPresenter;

public class WifiSetupBegView extends FrameLayout {
	private WifiSetupBegPresenter mPresenter;
	private PopupDialog mConfirmCancelDialog;

	public static WifiSetupBegView newInstance(ViewGroup parent) {
		// Inflated with attachToRoot false so the cast gets the view itself; the view is then
		// added to parent by hand.
		WifiSetupBegView v = (WifiSetupBegView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_wifi_setup_beg, parent, false);
		parent.addView(v);
		return v;
	}

	public WifiSetupBegView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Tears down the presenter and the dialog when the view leaves the window.
		stop();
	}

	public WifiSetupBegView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WifiSetupBegView(Context context, AttributeSet attrs, int defStyleRes) {
		super(context, attrs, defStyleRes);
	}

	public void start(String accountId) {
		mPresenter = new WifiSetupBegPresenter(this, accountId);
		mPresenter.start();
	}

	/**
	 * The dialog is shown on the parent view group. The action passed to doOnUnsubscribe hides it again.
	 */
	public Observable<View> confirmCancel() {
		mConfirmCancelDialog =  PopupDialog.create((ViewGroup)getParent())
				.setMessage(R.string.wifi_confirm_cancel)
				.addButton(R.id.wifi_setup_cancel_button, R.string.wifi_cancel_setup_button_title)
				.addButton(R.id.wifi_setup_continue_button, R.string.wifi_continue_setup_button_title)
				.show();

		// Unsubscribing from the returned Observable hides the dialog, so the subscriber controls
		// how long it stays up.
		return mConfirmCancelDialog.getObservable().doOnUnsubscribe(new Action0() {
			@Override
			public void call() {
				mConfirmCancelDialog.hide();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
		Analytics.logScreen("WiFi Setup Beg");
	}

	@OnClick(R.id.wifi_setup_connect_button)
	void onClickConnect(View view) {
		mPresenter.onConnect();
	}

	@OnClick(R.id.wifi_setup_cancel_button)
	void onClickCancel(View view) {
		mPresenter.onCancel();
	}

	public Observable<Object> getObservable() {
		return mPresenter.getObservable();
	}

	public WifiSetupBegView stop() {
		mPresenter.stop();
		// Null when confirmCancel was never called.
		if (mConfirmCancelDialog != null) {
			mConfirmCancelDialog.hide();
		}
		return null;
	}

	public boolean onBackPressed() {
		return mPresenter.onBackPressed();
	}

}
