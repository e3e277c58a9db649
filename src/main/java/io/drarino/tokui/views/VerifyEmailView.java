/*
 * Shows a screen that asks the user to check their email. A VerifyEmailPresenter is created in
 * start, which calls startPolling, and stop calls stopPolling. finishWithResult emits one
 * SignInResult and completes the stream, while cancel completes it with no result. Both paths end
 * in stop, which also removes the view from its parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;
import rx.Observable;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.presenters.SignInPresenter;
import io.drarino.tokui.presenters.VerifyEmailPresenter;

public class VerifyEmailView extends FrameLayout {
	@Bind(R.id.title_bar)
	TitleBarView mTitleBar;

	@Bind(R.id.next_step_label)
	TextView mNextStepLabel;

	/**
	 * Subscribers tell a cancel from a result by whether onNext arrived before onCompleted.
	 */
	private final PublishSubject<SignInPresenter.SignInResult> mEventSubject = PublishSubject.create();

	private VerifyEmailPresenter mPresenter;

	public VerifyEmailView(Context context) {
		super(context);
	}

	public VerifyEmailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerifyEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public static VerifyEmailView newInstance(ViewGroup parent) {

		VerifyEmailView view = (VerifyEmailView) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_verify_email, parent, false);
		parent.addView(view);
		return view;
	}

	public void finishWithResult(SignInPresenter.SignInResult result) {
		mEventSubject.onNext(result);
		mEventSubject.onCompleted();
		stop();
	}

	public Observable<SignInPresenter.SignInResult> getObservable() {
		return mEventSubject;
	}

	@OnClick(R.id.left_menu_button)
	void onClickCancel(View v) {
		// Completes without emitting any value, so subscribers see an empty stream.
		mEventSubject.onCompleted();
		stop();
	}

	@OnClick(R.id.resend_email_button)
	void onClickResendEmail(View v) {
		mPresenter.showResendDialog();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);

		mTitleBar.setLeftMenuButtonTitle(R.string.verify_email_signout);

		Analytics.trackScreen("VerifyEmailView");
	}

	public void setEmailText(String email) {
		String check = getContext().getString(R.string.verify_email_check);
		// The resource string is used as a format pattern, with the email as its only argument.
		mNextStepLabel.setText(String.format(check, email));
	}

	/**
	 * Builds a new presenter on each call from the given credentials; stop and the resend button
	 * both rely on it, so start must run first.
	 */
	public void start(String email, String password) {
		mPresenter = new VerifyEmailPresenter(this, email, password);
		mPresenter.startPolling();
	}

	public void stop() {
		// Removing only when a parent exists lets stop run whether or not the view is still
		// attached.
		mPresenter.stopPolling();
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
