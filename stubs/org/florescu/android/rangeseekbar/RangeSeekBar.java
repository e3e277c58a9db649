/*
 * Stand-in for the forked RangeSeekBar (org.florescu.android.rangeseekbar) this project was built
 * with; no registry here serves that fork, and the served 0.3.0 lacks its members: only the members
 * this project calls.
 */
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A horizontal track with a min thumb at its start and a max thumb the user drags. Values are
 * fractions of the track, 0 at its start and 1 at its end. The text set with
 * setMaxValueForDisplay is drawn above the max thumb.
 */
public class RangeSeekBar extends View {

    /**
     * Which part of the track is filled: none, between the thumbs, or outside them.
     */
    public enum FillMode {
        NONE, INSIDE, OUTSIDE
    }

    public interface OnRangeSeekBarChangeListener {
        void onStartTrackingTouch(RangeSeekBar bar);

        void onRangeSeekBarValuesChanged(RangeSeekBar bar, double minValue, double maxValue);

        void onStopTrackingTouch(RangeSeekBar bar);
    }

    /**
     * Values here are fixed fractions of the track from 0 to 1, whereas RangeSeekBar maps its
     * thumbs onto an absolute range that can be configured.
     */
    private static final double ABSOLUTE_MIN = 0.0;
    private static final double ABSOLUTE_MAX = 1.0;
    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int FILL_COLOR = 0xFF1E88E5;
    private static final int THUMB_COLOR = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mThumbRadius;
    private final float mTrackHeight;
    private final float mTextGap;

    private double mMaxValue = ABSOLUTE_MAX;
    private String mMaxValueForDisplay;
    private FillMode mFillMode = FillMode.INSIDE;
    private boolean mReadOnly;
    private boolean mSingleThumb;
    private boolean mDragging;
    private int mTextColor = Color.BLACK;
    private OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mTrackHeight = 4 * density;
        mTextGap = 4 * density;
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---- members the project calls

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setFillMode(FillMode fillMode) {
        mFillMode = fillMode;
        invalidate();
    }

    public double getMaxValue() {
        return mMaxValue;
    }

    /**
     * Moves the max thumb without telling the listener; the value is kept within the track.
     */
    public void setMaxValue(double value) {
        mMaxValue = clamp(value);
        invalidate();
    }

    public String getMaxValueForDisplay() {
        return mMaxValueForDisplay;
    }

    public void setMaxValueForDisplay(String text) {
        mMaxValueForDisplay = text;
        invalidate();
    }

    /**
     * A read-only bar shows its value but ignores touches.
     */
    public void setIsReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
        if (readOnly && mDragging) {
            stopTracking();
        }
    }

    public void setSingleThumb(boolean singleThumb) {
        mSingleThumb = singleThumb;
        invalidate();
    }

    public void setTextAboveThumbsColorResource(int colorResId) {
        mTextColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    // ---- measuring and drawing

    private float textHeight() {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (200 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(textHeight() + mTextGap + 2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackEnd() {
        return Math.max(trackStart(), getWidth() - getPaddingRight() - mThumbRadius);
    }

    private float xOf(double value) {
        return (float) (trackStart() + value * (trackEnd() - trackStart()));
    }

    private double valueAt(float x) {
        float length = trackEnd() - trackStart();
        return length <= 0 ? ABSOLUTE_MIN : clamp((x - trackStart()) / length);
    }

    private static double clamp(double value) {
        if (Double.isNaN(value)) {
            return ABSOLUTE_MIN;
        }
        return Math.max(ABSOLUTE_MIN, Math.min(ABSOLUTE_MAX, value));
    }

    private void drawBar(Canvas canvas, float fromX, float toX, float centerY, int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(isEnabled() ? 255 : 96);
        mRect.set(fromX, centerY - mTrackHeight / 2, toX, centerY + mTrackHeight / 2);
        canvas.drawRoundRect(mRect, mTrackHeight / 2, mTrackHeight / 2, mPaint);
    }

    private void drawThumb(Canvas canvas, float x, float centerY) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(THUMB_COLOR);
        canvas.drawCircle(x, centerY, mThumbRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mTrackHeight / 2);
        mPaint.setColor(mDragging ? FILL_COLOR : TRACK_COLOR);
        mPaint.setAlpha(isEnabled() ? 255 : 96);
        canvas.drawCircle(x, centerY, mThumbRadius - mTrackHeight / 4, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + textHeight() + mTextGap + mThumbRadius;
        float minX = xOf(ABSOLUTE_MIN);
        float maxX = xOf(mMaxValue);

        drawBar(canvas, trackStart(), trackEnd(), centerY, TRACK_COLOR);
        if (mFillMode == FillMode.INSIDE) {
            drawBar(canvas, minX, maxX, centerY, FILL_COLOR);
        } else if (mFillMode == FillMode.OUTSIDE) {
            drawBar(canvas, maxX, trackEnd(), centerY, FILL_COLOR);
        }

        if (!mSingleThumb) {
            drawThumb(canvas, minX, centerY);
        }
        drawThumb(canvas, maxX, centerY);

        if (mMaxValueForDisplay != null) {
            mPaint.setColor(mTextColor);
            float half = mPaint.measureText(mMaxValueForDisplay) / 2;
            float textX = Math.max(half, Math.min(getWidth() - half, maxX));
            canvas.drawText(mMaxValueForDisplay, textX, getPaddingTop() - mPaint.getFontMetrics().ascent, mPaint);
        }
    }

    // ---- dragging the max thumb

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mReadOnly) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // Each touch here moves only the max thumb, wherever it lands, and the min thumb
                // stays at 0. RangeSeekBar, by contrast, lets the user pick up and drag either
                // thumb.
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    trackTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    trackTouch(event.getX());
                    stopTracking();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    stopTracking();
                }
                return true;
            default:
                return true;
        }
    }

    private void trackTouch(float x) {
        double value = valueAt(x);
        if (value != mMaxValue) {
            mMaxValue = value;
            invalidate();
            if (mListener != null) {
                // This stub always reports 0 as the min value, where RangeSeekBar reports the min
                // thumb's selected value.
                mListener.onRangeSeekBarValuesChanged(this, ABSOLUTE_MIN, mMaxValue);
            }
        }
    }

    private void stopTracking() {
        mDragging = false;
        setPressed(false);
        invalidate();
        if (mListener != null) {
            mListener.onStopTrackingTouch(this);
        }
    }
}
