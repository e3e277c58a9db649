/*
 * Shows a time of day on a dial with 48 quarter-hour steps spanning twelve hours, plus an AM/PM
 * label. The dial's value v encodes hour v / 4 and minute (v % 4) × 15. The AM/PM half is kept
 * separately, toggled when the hour wraps, and re-emitted to this view's subscribers.
 * onFinishInflate must run before setTime or the getters, because it binds the child views and
 * configures the dial.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;
import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.tokui.util.AmPmSymbols;

public class WheelOfTimeView extends FrameLayout {
	public static final int MINUTE_INCREMENT = 15;
	public static final int HOUR_DIVISOR = 4;

	@Bind(R.id.wot_ampm_text) TextView mAMPMText;
	@Bind(R.id.wot_wheel_of_fortune) WheelOfFortuneView mWheelOfFortune;

	private String mAMString;
	private boolean mIsAM;
	private int mLastHour;

	private String mPMString;
	private PublishSubject<WheelOfTimeView> mValueChangeSubject = PublishSubject.create( );

	public WheelOfTimeView(Context context) {
		super(context);
	}

	public WheelOfTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelOfTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void updateAMPMText() {
		mAMPMText.setText(mIsAM ? mAMString : mPMString);
	}

	public int getHour() {
		int h = mWheelOfFortune.getValue( ) / HOUR_DIVISOR;
		// PM adds 12. For example, a value of 22 with PM gives hour 17 and, from getMinute, minute
		// 30.
		return !mIsAM ? h + 12 : h;
	}

	public int getMinute() {
		return (mWheelOfFortune.getValue( ) % HOUR_DIVISOR) * MINUTE_INCREMENT;
	}

	public Observable<WheelOfTimeView> getObservable() {
		return mValueChangeSubject;
	}

	public boolean isAM() {
		return mIsAM;
	}

	protected void onFinishInflate() {
		super.onFinishInflate( );
		ButterKnife.bind(this);

		String[] amPm = AmPmSymbols.getAmPmStrings2( );
		mAMString = amPm[0];
		mPMString = amPm[1];

		mWheelOfFortune.setMinMax(0, 12 * HOUR_DIVISOR - 1);
		mWheelOfFortune.setPipCount(HOUR_DIVISOR-1);
		mWheelOfFortune.setValueFormat(new WheelOfFortuneView.ValueFormat() {
			@Override
			public CharSequence valueToString(int value) {
				// Labels show 12-hour clock numbers, so hour 0 reads 12. For example, (0 + 11) %
				// 12 + 1 = 12, and value 4 gives 1.
				int h = ( value / HOUR_DIVISOR + 11) % 12 + 1;
				return Integer.toString(h);
			}
		});
		mWheelOfFortune.getObservable().subscribe(new Action1<WheelOfFortuneView>() {
			@Override
			public void call(WheelOfFortuneView wheelOfFortuneView) {
				int h = mWheelOfFortune.getValue( ) / HOUR_DIVISOR;
				// A jump of more than one hour means the dial wrapped between 11 and 0, so the
				// AM/PM half flips.
				if (Math.abs(h - mLastHour) > 1) {
					mIsAM = !mIsAM;
				}
				mLastHour = h;
				updateAMPMText( );
				mValueChangeSubject.onNext(WheelOfTimeView.this);
			}
		});
	}

	public void setTime(int hour, int minute) {
		mIsAM = hour < 12;
		hour %= 12;
		// Minutes are truncated to quarter hours. For example, 13:40 becomes PM, hour 1, and value
		// 4 + 2 = 6.
		int value = hour * HOUR_DIVISOR + minute / MINUTE_INCREMENT;
		mWheelOfFortune.setValue(value);
		// Records the hour after setValue's clamping so the next dial change compares against it.
		mLastHour = mWheelOfFortune.getValue( ) / HOUR_DIVISOR;
		updateAMPMText( );
	}
}
