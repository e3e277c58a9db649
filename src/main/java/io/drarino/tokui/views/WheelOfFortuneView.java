/*
 * Draws a rotatable numbered dial for the integers from a minimum to a maximum and lets the user
 * drag or fling it. Touch events go through a GestureDetector into onDown, onScroll and onFling. A
 * drag turns the dial directly. A fling drives a Scroller whose velocity computeScroll turns into
 * rotation on each frame. When a gesture ends, an ObjectAnimator snaps the dial to the nearest
 * value. Every rotation passes through setAngle, which keeps mAngle and mValue in step and
 * notifies subscribers of getObservable. onDraw draws the ring and labels, then redraws them
 * clipped to the selector frame in the selector style.
 */
package io.drarino.tokui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.tokui.util.DisplayUtils2;
import io.drarino.tokui.util.FontLoader;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toDegrees;

/**
 * Wheel of Fortune view control
 * <p/>
 * call setMinMax to configure endpoints
 */
@SuppressWarnings("SuspiciousNameCombination")
public class WheelOfFortuneView extends View implements GestureDetector.OnGestureListener {

	/**
	 * Default rotation, in radians, before setValue or setMinMax is called.
	 */
	private static final double START_ANGLE = Math.toRadians(270);
	@BindColor(R.color.colors_secondary_foreground_02) int mWheelTextColor;
	@BindColor(R.color.colors_secondary_foreground_02) int mWheelPipColor;
	@BindColor(R.color.colors_secondary_foreground_01) int mSelectorTextColor;
	@BindColor(R.color.colors_secondary_foreground_01) int mSelectorPipColor;
	@BindColor(R.color.colors_brand_color_01) int mSelectorStrokeColor;
	@BindColor(R.color.colors_black) int mSelectorFillColor;
	@BindColor(R.color.colors_secondary_foreground_01) int mActiveSelectorStrokeColor;
	@BindColor(R.color.colors_brand_color_01) int mActiveSelectorFillColor;
	@BindDimen(R.dimen.wheel_of_fortune_pip_radius) float mPipRadius;
	@BindDimen(R.dimen.wheel_of_fortune_thickness) int mWheelThickness;
	@BindDimen(R.dimen.wheel_of_fortune_text_size) float mWheelTextSize;
	@BindDimen(R.dimen.wheel_of_fortune_selector_text_size) float mSelectorTextSize;
	@BindDimen(R.dimen.wheel_of_fortune_selector_stroke_width) float mSelectorStrokeWidth;

	@BindDrawable(R.drawable.wheel_of_fortune_ring) Drawable mWheelDrawable;

	/**
	 * Emits this view on each touch-down and on each rotation made by a gesture or animation;
	 * setValue does not emit.
	 */
	private PublishSubject<WheelOfFortuneView> mValueChangeSubject = PublishSubject.create( );
	/**
	 * Current rotation in radians, kept in [0, 2π) by setAngle.
	 */
	private double mAngle = START_ANGLE;
	private Paint mPaint = new Paint( );
	private ObjectAnimator mAutoRotateAnimator;
	private int mMin = 1;
	/**
	 * Angle between neighbouring values, 2π divided by mCount.
	 */
	private double mAngleIncrement;
	private int mCount;
	private int mMax = 10;
	private int mValue = 0;
	/**
	 * Number of pip dots drawn between labelled values; 0 means every value is labelled.
	 */
	private int mPipCount = 0;
	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private float mVelocityScaleFactor;
	private double mRadius;
	private float mWheelTextOffset;
	private float mDefaultStrokeWidth;
	private Path mSelectorPath;
	private float mSelectorTextOffset;
	private final ViewMeasure mViewMeasure = new ViewMeasure( );
	/**
	 * Touch angle from the previous gesture event; onScroll turns the dial by the change from this
	 * angle.
	 */
	private double mScrollAngle;
	private ValueFormat mValueFormat;

	{
		// Keeps the count and step consistent with the default range 1..10, giving 10 values 36°
		// apart, until setMinMax is called.
		mCount = mMax - mMin + 1;
		mAngleIncrement = 2 * Math.PI / mCount;
	}

	public WheelOfFortuneView(Context context) {
		super(context);
	}

	@SuppressWarnings("UnusedDeclaration")
	public WheelOfFortuneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("UnusedDeclaration")
	public WheelOfFortuneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Index 0 maps to angle 0, and higher indices map backwards from 2π. With 10 values, index 1
	 * gives 2π − 36° = 324°.
	 */
	private double angleFromIndex(int index) {
		return index > 0 ? 2 * Math.PI - (mAngleIncrement * index) : 0;
	}

	private void autoRotateToNearestDetent() {
		cancelAutoRotate( );
		double angle = mAngle;
		// Rounds the current angle to an index and back, which gives the detent angle nearest to
		// it.
		double quantizedAngle = angleFromIndex(indexFromAngle(angle));
		if (abs(angle - quantizedAngle) > mAngleIncrement) {
			quantizedAngle = 2 * Math.PI - angle + angle;
		}
		if (quantizedAngle != angle) {
			// Animates through setAngleFloat, so each frame goes through setAngle and notifies
			// subscribers. The overshoot interpolator lets the dial swing slightly past the detent
			// before it settles.
			mAutoRotateAnimator = ObjectAnimator.ofFloat(this, "angleFloat", (float) angle, (float) quantizedAngle);
			mAutoRotateAnimator.setInterpolator(new OvershootInterpolator( ));
			mAutoRotateAnimator.setDuration(300);
			mAutoRotateAnimator.start( );
		}
	}

	private void cancelAutoRotate() {
		if (mAutoRotateAnimator != null) {
			mAutoRotateAnimator.cancel( );
			mAutoRotateAnimator = null;
		}
	}

	private double cartesianToPolar(double x, double y) {
		// Measures the angle about the centre point (0.5, 0.5) of normalized coordinates and
		// returns radians in the range of atan2. Callers use only the differences between two
		// results.
		return -atan2(x - .5, y - .5);
	}

	private void drawWheelNumbers(Canvas canvas, float textOffset, int textColor, int pipColor) {
		Rect bounds = mWheelDrawable.getBounds( );
		double centerx = getWidth( ) / 2;
		double centery = bounds.centerY( );
		// Starts a quarter turn back, so that at mAngle 0 index 0 is drawn at the top of the ring,
		// where the selector sits.
		double angle = mAngle - Math.PI / 2;
		int m = 0;
		if (mPipCount > 0) {
			// With pips, only every (mPipCount + 1)th value gets a label. For example, mPipCount 3
			// labels indices 0, 4, 8, and so on, and draws dots for the rest.
			m = 1 + mPipCount;
		}
		for (int i = 0; i < mCount; i++) {
			float ltx = (float) (centerx + cos(angle) * mRadius);
			float rot = 90.f + (float) toDegrees(angle);
			if (m != 0 && i % m != 0) {
				// draw circle
				mPaint.setColor(pipColor);
				float lty = (float) (centery + sin(angle) * mRadius);
				canvas.drawCircle(ltx, lty, mPipRadius, mPaint);
			} else {
				// draw text
				float lty = (float) (centery + sin(angle) * (mRadius - textOffset));
				canvas.rotate(rot, ltx, lty);
				mPaint.setColor(textColor);
				CharSequence str = getValueString(getValueAtIndex(i));
				canvas.drawText(str, 0, str.length(), ltx, lty, mPaint);
				canvas.rotate(-rot, ltx, lty);
			}
			angle += mAngleIncrement;
		}
	}

	private int getValueAtIndex(int index) {
		return index + mMin;
	}

	private CharSequence getValueString(int value) {
		return mValueFormat != null ? mValueFormat.valueToString(value) : Integer.toString(value);
	}

	private float getWheelHeight() {
		return mWheelDrawable.getBounds( ).height( );
	}

	private float getWheelWidth() {
		return mWheelDrawable.getBounds( ).width( );
	}

	private int indexFromAngle(double angle) {
		// Folds negative angles and angles of 2π or more into [0, 2π) before rounding.
		angle = angle < 0 ? 2 * Math.PI + angle : angle;
		angle = angle % (2 * Math.PI);
		int index = angle > 0 ? (int) Math.round(angle / mAngleIncrement) : 0;
		// Reverses the mapping of angleFromIndex. Angles that round up to a full turn give mCount
		// − mCount = 0. With 10 values, 324° rounds to 9, which gives index 1.
		return index > 0 ? mCount - index : 0;
	}

	private Path makeValueFramePath() {
		Rect bounds = mWheelDrawable.getBounds( );
		RectF box = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
		Path path = new Path( );
		// The selector sweeps 80% of two value steps: 57.6° for 10 values, or 12° for 48. Its
		// inner arc is 80% of that again.
		float mid = (float) toDegrees(mAngleIncrement * 2);
		mid *= .8f;
		float delta = -mid * .8f;
		// The outer arc is pushed down by half the stroke width so the stroke stays inside the
		// ring's top edge.
		box.offset(0, mSelectorStrokeWidth / 2);
		path.arcTo(box, 270 - mid / 2, mid);
		box.offset(0, mWheelThickness);
		// The second box is shifted down by the wheel thickness to trace the inner arc. Its
		// negative sweep runs back across the top, so the path closes into one band-shaped frame.
		path.arcTo(box, 270 + -delta / 2, delta);
		path.close( );
		return path;
	}

	private double screenXYToAngle(float x, float y) {
		// 0.5, 0.5 is the origin
		double xoff = 1.0 - (x / getWheelWidth( ));
		double yoff = 1.0 - (y / getWheelHeight( ));
		return cartesianToPolar(xoff, yoff);
	}

	private void setAngle(double angle, boolean updateValue) {
		// Normalizes the angle into [0, 2π), then derives mValue from it. Passing updateValue as
		// false moves the dial without notifying subscribers, as setValue does.
		angle %= 2 * Math.PI;
		if (angle < 0) {
			angle += 2 * Math.PI;
		}
		mAngle = angle;
		mValue = indexFromAngle(angle) + mMin;
		if (updateValue) {
			mValueChangeSubject.onNext(this);
		}
		invalidate( );
	}

	@Override
	public void computeScroll() {
		super.computeScroll( );
		// computeScroll runs on each redraw, and setAngle calls invalidate, so this keeps stepping
		// until the fling slows.
		if (mScroller.computeScrollOffset( )) {
			// The Scroller's velocity is scaled to degrees per frame. For example, 1000 px/s gives
			// 1° per frame, with the direction taken from the sign of the horizontal fling
			// velocity.
			float v = mScroller.getCurrVelocity( ) * mVelocityScaleFactor;
			setAngle(mAngle + Math.toRadians(v), true);
			// Below a quarter degree per frame, the fling stops and the dial snaps to the nearest
			// value.
			if (Math.abs(v) < 0.25) {
				mScroller.forceFinished(true);
				autoRotateToNearestDetent( );
			}
		}
	}

	public Observable<WheelOfFortuneView> getObservable() {
		return mValueChangeSubject;
	}

	public int getValue() {
		return mValue;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// A touch stops any fling in progress and records the start angle for the drag.
		mScroller.forceFinished(true);
		mScrollAngle = screenXYToAngle(event.getX( ), event.getY( ));
		mValueChangeSubject.onNext(this);
		// Switches the selector to its active colors.
		if (mSelectorStrokeColor != mActiveSelectorStrokeColor) {
			mSelectorStrokeColor = mActiveSelectorStrokeColor;
			mSelectorFillColor = mActiveSelectorFillColor;
			invalidate( );
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The selector path is built on the first draw from the drawable bounds, which
		// onSizeChanged has set by then, and reused afterwards.
		if (mSelectorPath == null) {
			mSelectorPath = makeValueFramePath( );
		}

		mPaint.setStyle(Style.FILL_AND_STROKE);
		mWheelDrawable.draw(canvas);

		mPaint.setTextSize(mWheelTextSize);
		drawWheelNumbers(canvas, mWheelTextOffset, mWheelTextColor, mWheelPipColor);

		mPaint.setStyle(Style.FILL);
		mPaint.setColor(mSelectorFillColor);
		canvas.drawPath(mSelectorPath, mPaint);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(mSelectorStrokeWidth);
		mPaint.setColor(mSelectorStrokeColor);
		canvas.drawPath(mSelectorPath, mPaint);

		mPaint.setStrokeWidth(mDefaultStrokeWidth);
		mPaint.setStyle(Style.FILL);
		// Clipping to the selector frame makes the second pass redraw only the labels inside it,
		// in the selector's size and colors.
		canvas.clipPath(mSelectorPath);

		mPaint.setTextSize(mSelectorTextSize);
		drawWheelNumbers(canvas, mSelectorTextOffset, mSelectorTextColor, mSelectorPipColor);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate( );
		// Must run before anything below, because the paint setup reads the bound colors and
		// sizes.
		ButterKnife.bind(this);

		// Saves the paint's initial stroke width so onDraw can restore it after stroking the
		// selector.
		mDefaultStrokeWidth = mPaint.getStrokeWidth( );

		mPaint.setColor(mWheelTextColor);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setTypeface(FontLoader.loadTypeface(getResources( ), FontLoader.FontStyle.MONO));

		Rect bounds = new Rect();
		mPaint.setTextSize(mWheelTextSize);
		mPaint.getTextBounds("0", 0, 1, bounds);
		// Half the height of a "0" glyph above the baseline. Moving labels inward by this amount
		// centres them on the ring radius.
		mWheelTextOffset = -bounds.top / 2;

		mPaint.setTextSize(mSelectorTextSize);
		mPaint.getTextBounds("0", 0, 1, bounds);
		mSelectorTextOffset = -bounds.top / 2;

		mScroller = new Scroller(getContext( ));
		mGestureDetector = new GestureDetector(getContext( ), this);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		mScroller.forceFinished(true);
		mScroller.fling(0, 0, (int) velocityX, (int) velocityY,
				Integer.MIN_VALUE, Integer.MAX_VALUE,
				Integer.MIN_VALUE, Integer.MAX_VALUE);
		// Only the sign is kept here. computeScroll multiplies it with the Scroller's current
		// velocity, so horizontal direction decides which way the dial spins.
		mVelocityScaleFactor = velocityX > 0 ? 0.001f : -0.001f;
		postInvalidateOnAnimation( );
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	protected void onMeasure(int widthMeasure, int heightMeasure) {
		mViewMeasure.setModeAndSize(widthMeasure, heightMeasure);
		int width = mViewMeasure.widthSize;
		// The height is 45% of the available width; only the top of the oversized ring shows.
		int height = (int) (width * 0.45f);

		mViewMeasure.updateWidthAndHeight(100, height);
		setMeasuredDimension(mViewMeasure.width, mViewMeasure.height);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean result = true;
		double angle = screenXYToAngle(e2.getX( ), e2.getY( ));
		if (!Double.isNaN(angle)) {
			// Adds the angle swept since the last event. A jump across the atan2 seam changes the
			// difference by about 2π, and setAngle's modulo absorbs that. A NaN angle, for example
			// from a zero-sized drawable, leaves the dial unmoved and reports the event as
			// unhandled.
			setAngle(mAngle + (angle - mScrollAngle), true);
			mScrollAngle = angle;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float wd = w;
		// The ring is 1.4 times the view width, centred horizontally so it overhangs both sides,
		// and it extends far below the view. For w = 1000, the bounds are (-200, 0, 1200, 1400)
		// and the radius is 700 px minus 30 dp.
		wd *= 1.4f;
		float offx = (w - wd) / 2;
		mWheelDrawable.setBounds((int) offx, 0, (int) (offx + wd), (int) wd);

		mRadius = wd / 2 - DisplayUtils2.dpToPx(30, getContext( ));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		switch (event.getAction( )) {
			case MotionEvent.ACTION_DOWN:
				// Keeps the parent from taking over the gesture between touch-down and release.
				getParent( ).requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				getParent( ).requestDisallowInterceptTouchEvent(false);
				break;
		}
		if (!mGestureDetector.onTouchEvent(event)) {
			// A release the detector does not handle, such as a drag ending without a fling, snaps
			// the dial right away. After a fling, computeScroll does the snapping instead.
			if (event.getAction( ) == MotionEvent.ACTION_UP) {
				if (mScroller.isFinished( )) {
					autoRotateToNearestDetent( );
				}
			}
			result = super.onTouchEvent(event);
		} else {
			result = true;
		}
		return result;
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setAngleFloat(float angle) {
		setAngle(angle, true);
	}

	public void setMinMax(int min, int max) {
		mMin = min;
		mMax = max;
		mCount = mMax - mMin + 1;
		mAngleIncrement = 2 * Math.PI / mCount;
		// Re-clamps the current value into the new range and recomputes its angle. For the range
		// 0..47, that gives 48 steps of 7.5°.
		setValue(mValue);
		invalidate( );
	}

	public void setPipCount(int count) {
		mPipCount = count;
		invalidate( );
	}

	public void setValue(int value) {
		// Clamps to [mMin, mMax]. With the default range 1..10, a value of 3 becomes index 2 and
		// angle 288°.
		value = Math.min(mMax, value);
		value = Math.max(mMin, value);
		mValue = value;
		setAngle(angleFromIndex(mValue - mMin), false);
	}

	public void setValueFormat(ValueFormat valueFormat) {
		mValueFormat = valueFormat;
	}

	public interface ValueFormat {
		CharSequence valueToString(int value);
	}
}
