/*
 * Shows an onboarding welcome screen whose only outputs are CONTINUE and DONE values on a subject,
 * sent by the continue and left menu buttons. Nothing completes the stream and the view never
 * removes itself, so a subscriber may receive several results and decides what happens after each.
 * The title bar's label and cancel button are set up once the layout is bound.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;
import rx.Observable;

import io.drarino.tokui.controllers.DeviceSetupController;

public class WelcomeView extends LinearLayout {

	@Bind(R.id.title_bar)    TitleBarView mTitleBar;
	@Bind(R.id.welcome_continue) Button mContinueButton;


	/**
	 * A PublishSubject, so results emitted before a subscriber attaches are lost.
	 */
	private PublishSubject<DeviceSetupController.OnboardingResult> mEventSubject = PublishSubject.create();

	public WelcomeView(Context context) {
		super(context);
	}

	public WelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public static WelcomeView newInstance(ViewGroup parent) {

		WelcomeView view = (WelcomeView) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.onboarding_welcome, parent, false);
		parent.addView(view);
		return view;
	}

	public Observable<DeviceSetupController.OnboardingResult> getResultObservable() {
		return mEventSubject;
	}

	/**
	 * Empty pause and resume hooks for callers; neither changes any state.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	@OnClick(R.id.left_menu_button)
	void onClickCancel() {
		// The cancel button reports DONE; there is no separate cancel value.
		mEventSubject.onNext(DeviceSetupController.OnboardingResult.DONE);
	}

	@OnClick(R.id.welcome_continue)
	void onClickContinue(View view) {
		mEventSubject.onNext(DeviceSetupController.OnboardingResult.CONTINUE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
		mTitleBar.setTitleLabel(R.string.action_scan_device);
		mTitleBar.setCancelMenuButton();
	}

}
