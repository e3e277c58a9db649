/*
 * Animates the children of wifi_activity_view as a staggered pulse. start gives each child an
 * alpha fade in and out while it scales up to twice its size, and stop hides the children and
 * cancels the animations. start does nothing while already running. The container is bound after
 * inflation, so start and stop need inflation to have finished.
 */
package io.drarino.tokui.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.util.StartDelayAnimatorListener;

import java.util.ArrayList;

public class WifiProgressView extends FrameLayout {
	@Bind(R.id.wifi_activity_view) ViewGroup mWifiActivityView;

	private boolean mIsRunning;
	private ArrayList<AnimatorSet> mAnimators = new ArrayList<>(3);

	public WifiProgressView(Context context) {
		super(context);
	}

	public WifiProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WifiProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
	}

	public void start() {
		// Keeps repeated start calls from stacking a second set of animators on the same children.
		if (!mIsRunning) {
			mIsRunning = true;

			int count = mWifiActivityView.getChildCount();
			for (int i = 0 ; i < count ; ++i) {
				View v = mWifiActivityView.getChildAt(i);
				v.clearAnimation();

				ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
				fadeIn.setDuration(500);

				ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
				fadeOut.setDuration(500);

				AnimatorSet fadeInThenOut = new AnimatorSet();
				fadeInThenOut.playSequentially(fadeIn, fadeOut);

				ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 2.0f);
				scaleUpX.setDuration(1000);

				ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 2.0f);
				scaleUpY.setDuration(1000);

				AnimatorSet scaleup = new AnimatorSet();
				scaleup.playTogether(scaleUpX, scaleUpY, fadeInThenOut);
				scaleup.addListener(new StartDelayAnimatorListener(scaleup, 500));
				// Staggers the children by position: child 0 starts at once, child 1 after 500 ms
				// and child 2 after 1000 ms. Each pulse lasts 1000 ms, a 500 ms fade in plus a 500
				// ms fade out alongside a 1000 ms scale to 2x.
				scaleup.setStartDelay(i * 500);

				scaleup.start();
				mAnimators.add(scaleup);
			}
		}
	}

	public void stop() {
		mIsRunning = false;

		int count = mWifiActivityView.getChildCount();
		for (int i = 0 ; i < count ; ++i) {
			View v = mWifiActivityView.getChildAt(i);
			// Zero alpha hides any child that cancel leaves mid-fade.
			v.setAlpha(0f);
		}
		for (AnimatorSet anim : mAnimators) {
			anim.cancel();
		}
		mAnimators.clear();
	}

}
