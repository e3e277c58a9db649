/*
 * Wraps a WheelOfFortuneView as an hour picker whose positions 0 to 23 display as 1 to 12, twice
 * over. Each wheel change is sent on again as this view on its own observable, so subscribers can
 * read getHours.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;
import rx.Observable;
import rx.functions.Action1;

public class WheelOfDurationView extends FrameLayout {

	@Bind(R.id.wot_wheel_of_fortune) WheelOfFortuneView mWheelOfFortune;

	private PublishSubject<WheelOfDurationView> mValueChangeSubject = PublishSubject.create();

	public WheelOfDurationView(Context context) {
		super(context);
	}

	public WheelOfDurationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelOfDurationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public int getHours() {
		// Position 13 gives 13 % 12 + 1 = 2, the same as position 1, so the two halves of the
		// wheel report the same hours.
		return mWheelOfFortune.getValue() % 12 + 1;
	}

	public Observable<WheelOfDurationView> getObservable() {
		return mValueChangeSubject;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);

		mWheelOfFortune.setMinMax(0, 23);
		// Uses the same mapping as getHours, so the label shown always matches the value read
		// back.
		mWheelOfFortune.setValueFormat( new WheelOfFortuneView.ValueFormat() {
			@Override
			public CharSequence valueToString(int value) {
				int normal = (value % 12) + 1;
				return Integer.toString(normal);
			}
		});

		mWheelOfFortune.getObservable().subscribe(new Action1<WheelOfFortuneView>() {
			@Override
			public void call(WheelOfFortuneView fortuneView) {
				mValueChangeSubject.onNext(WheelOfDurationView.this);
			}
		});
	}

	public void setHours(int hour) {
		// Maps back into the first half only: setHours(3) selects position 2, which reads back as
		// 3, and setHours(0) would select -1.
		mWheelOfFortune.setValue(hour - 1);
	}
}
