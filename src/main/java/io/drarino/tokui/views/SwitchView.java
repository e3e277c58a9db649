/*
 * Draws an on/off switch on a canvas: a rounded track with bevel edges, an "on" fill up to the
 * thumb's center, the label for the current state, and a thumb drawable. A tap toggles the state.
 * A horizontal drag past a few dp sets the state from the half of the view under the finger. Each
 * user change animates mThumbPosition between 0 (off) and 1 (on) through setThumbPosition and
 * pushes the view on getObservable. setOn changes state without animation or emission. The size
 * comes from the label widths plus fixed dp paddings, and the thumb is scaled to the view height.
 */
package io.drarino.tokui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SwitchView extends View implements View.OnClickListener {

    /**
     * ARGB values with 0x66 alpha. The highlight ends up visible as a bevel strip along the top
     * edge and the shadow as one along the bottom edge.
     */
    private final static int SHADOW_COLOR = 0x66FFFFFF;
    private final static int HIGHLIGHT_COLOR = 0x66000000;

    private boolean mIsOn;
    /**
     * Fraction of thumb travel, 0 at the left and 1 at the right; the animator writes it through
     * setThumbPosition.
     */
    private float mThumbPosition;

    private PublishSubject<SwitchView> mValueSubject = PublishSubject.create();

    private RectF mWorkRect = new RectF();

    private TextPaint mTextPaint;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private String mTextOn;
    private String mTextOff;
    private Drawable mThumb;

    /**
     * mDownX is set on each ACTION_DOWN. mIsDrag then latches true once movement passes
     * mDragThreshold and stays true until the next down.
     */
    private boolean mIsDrag;
    private float mDragThreshold;
    private float mDownX;
    private ObjectAnimator mThumbAnimator;

    /**
     * Pixel sizes converted from dp in the constructor.
     */
    private final float mTrackPadding;
    private final float mBevel;
    private float mCornerRadius;

    private final int TRACK_ON_COLOR;
    private final int TEXT_ON_COLOR;
    private final int TRACK_OFF_COLOR;
    private final int TEXT_OFF_COLOR;

    private final int mDefaultDesiredHeight;
    private final int mWidthPadding;
    private final int mTextPadding;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        mDefaultDesiredHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, metrics));
        mWidthPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics));
        mTextPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics));
        mTrackPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        mBevel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        mDragThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));

        mTextOn = "";
        mTextOff = "";
        mThumb = ContextCompat.getDrawable(context, R.drawable.slider_thumb);

        TRACK_ON_COLOR = ContextCompat.getColor(context, R.color.colors_button_control_background_selected);
        TEXT_ON_COLOR = ContextCompat.getColor(context, R.color.colors_button_control_text_selected);
        TRACK_OFF_COLOR = ContextCompat.getColor(context, R.color.colors_button_control_background);
        TEXT_OFF_COLOR = ContextCompat.getColor(context, R.color.colors_button_control_text);

        setOnClickListener(this);
    }

    private void handleDrag(MotionEvent event)
    {
        if (isEnabled()) {
            // Integer division happens before the float conversion; a width of 101 gives a center
            // of 50, and the state is on when the finger is right of it.
            float centerX = getWidth() / 2;
            boolean value = event.getX() > centerX;

            // Emits only when the state flips, so each crossing of the center during one drag
            // emits once.
            if (value != isOn()) {
                setOnAnimated(value);
                mValueSubject.onNext(this);
            }
        }
    }

    private boolean isDrag(MotionEvent event)
    {
        if (!mIsDrag) {
            // For a threshold of 10 px and a down at x 100, a move to 108 is not a drag, while a
            // move to 111 is.
            mIsDrag = Math.abs(mDownX - event.getX()) > mDragThreshold;
        }

        return mIsDrag;
    }

    private void resetDrag(MotionEvent event)
    {
        mIsDrag = false;
        mDownX = event.getX();
    }

    public Observable<SwitchView> getObservable()
    {
        return mValueSubject;
    }

    public String getOffText() {
        return mTextOff;
    }

    public String getOnText() {
        return mTextOn;
    }

    public boolean isOn() {
        return mIsOn;
    }

    @Override
    public void onClick(View v) {
        if (isEnabled()) {
            // mIsDrag is cleared only on the next ACTION_DOWN, so here it still reflects the
            // gesture that produced this click.
            if (!mIsDrag) {
                // Ignore the click if a drag just occurred.
                setOnAnimated(!isOn());
                mValueSubject.onNext(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        boolean isEnabled = isEnabled();
        // A disabled switch is drawn at half opacity.
        int alpha = isEnabled ? 255 : 128;

        float r = mCornerRadius;
        RectF workRect = mWorkRect;

        Rect thumbRect = mThumb.getBounds();
        int thumbWidth = thumbRect.width();
        // Offset in pixels of the thumb's left edge; for a width of 100, a thumb 40 wide and a
        // position of 0.5, it is round(60 * 0.5) = 30.
        int thumbPosition = Math.round((getWidth() - thumbWidth) * mThumbPosition);

        mPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);

        // Draw highlights/shadows on outermost border.
        mPaint.setColor(HIGHLIGHT_COLOR);
        // Three overlapping rounded rects. Only the highlight shows in the top bevel band and only
        // the shadow in the bottom band, with the off track covering the middle.
        workRect.set(mTrackPadding, mTrackPadding, width - mTrackPadding, height - mTrackPadding - mBevel);
        canvas.drawRoundRect(workRect, r, r, mPaint);

        mPaint.setColor(SHADOW_COLOR);
        workRect.set(mTrackPadding, mTrackPadding + mBevel, width - mTrackPadding, height - mTrackPadding);
        canvas.drawRoundRect(workRect, r, r, mPaint);

        mPaint.setColor(TRACK_OFF_COLOR);
        workRect.set(mTrackPadding, mTrackPadding + mBevel, width - mTrackPadding, height - mTrackPadding - mBevel);
        canvas.drawRoundRect(workRect, r, r, mPaint);

        // Draw "on" track.
        mPaint.setColor(TRACK_ON_COLOR);
        if (isEnabled) {
            canvas.save();
            // The on fill is clipped at the thumb's center; a 40 px thumb at offset 30 clips at x
            // 50.
            canvas.clipRect(0, 0, thumbRect.width()/2 + thumbPosition, height);
            canvas.drawRoundRect(workRect, r, r, mPaint);
            canvas.restore();
        } else if (mIsOn) {
            // If displayed as disabled, always draw as fully "on" regardless of current position
            // of thumb. This save the computation of a clipRect().
            canvas.drawRoundRect(workRect, r, r, mPaint);
        }

        // Draw current "value".
        String text = mIsOn ? mTextOn : mTextOff;
        // The on label is left-aligned and the off label right-aligned; for a width of 100, an off
        // label 30 wide and a padding of 8, x is 62.
        float textX = mIsOn ? mTextPadding : (width - mTextPaint.measureText(mTextOff) - mTextPadding);
        // Centers the text vertically from its metrics, since ascent is negative; a height of 50,
        // descent 4 and ascent -14 give a baseline of 30.
        float textY = (height - (mTextPaint.descent() + mTextPaint.ascent())) / 2f;
        mTextPaint.setColor(mIsOn ? TEXT_ON_COLOR : TEXT_OFF_COLOR);
        canvas.drawText(text, textX, textY, mTextPaint);

        // Draw the thumb/slider last.
        if (isEnabled()) {
            // The translate is not undone, which only works because the thumb is the last thing
            // drawn.
            canvas.translate(thumbPosition, 0);
            mThumb.setAlpha(isEnabled() ? 255 : 128);
            mThumb.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int onTextWidth = (int) mTextPaint.measureText(mTextOn);
        int offTextWidth = (int) mTextPaint.measureText(mTextOff);
        int desiredHeight = mDefaultDesiredHeight;
        // The default height also serves as room for the thumb; at density 1, labels 40 and 30
        // wide give 25 + 40 + 5 + 8 = 78 px.
        int desiredWidth = mDefaultDesiredHeight + Math.max(onTextWidth, offTextWidth) + mWidthPadding + mTextPadding;

        int width = desiredWidth;
        int height = desiredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED mode keeps the desired size; AT_MOST only shrinks it.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A radius of half the padded height makes the track ends semicircular; h 50 with a
        // padding of 2 gives 23.
        mCornerRadius = (h - (mTrackPadding * 2)) / 2f;

        Rect rect = mThumb.getBounds();
        // The thumb is scaled to the full view height while keeping its aspect ratio; a 60 by 40
        // drawable with h 50 gets a width of 75.
        float aspectRatio = (float) mThumb.getIntrinsicWidth() / (float) mThumb.getIntrinsicHeight();
        mThumb.setBounds(rect.left, rect.top, rect.left + (int) (h * aspectRatio), rect.top + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean isHandled;
        switch (MotionEventCompat.getActionMasked(event)) {
            // The down goes to super so the normal press and click handling begins.
            case MotionEvent.ACTION_DOWN: {
                resetDrag(event);

                isHandled = super.onTouchEvent(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (isDrag(event)) {
                    handleDrag(event);
                }

                // Moves are always consumed and never passed to super.
                isHandled = true;
                break;
            }

            default:
                isHandled = super.onTouchEvent(event);
                break;
        }

        return isHandled;
    }

    /**
     * Jumps straight to the end position and does not emit on the observable.
     */
    public void setOn(boolean isOn)
    {
        mIsOn = isOn;
        mThumbPosition = mIsOn ? 1.0f : 0.0f;
        invalidate();
    }

    public void setOnAnimated(boolean isOn)
    {
        mIsOn = isOn;
        // Created on first use; the property name must match setThumbPosition, and the initial
        // values are replaced below on every call.
        if (mThumbAnimator == null) {
            mThumbAnimator = ObjectAnimator.ofFloat(this,
                    "thumbPosition", new float[]{0.0f, 1.0f});
        }
        // Cancelling and restarting from the current position lets a reversal mid-animation
        // continue from where the thumb is.
        mThumbAnimator.cancel();
        mThumbAnimator.setDuration(100);
        mThumbAnimator.setFloatValues(mThumbPosition, mIsOn ? 1.0f : 0.0f);
        mThumbAnimator.start();
    }

    public void setOnOffText(int resOn, int resOff)
    {
        mTextOn = getResources().getString(resOn);
        mTextOff = getResources().getString(resOff);

        // Layout is requested because the measured width depends on the label widths.
        requestLayout();
        invalidate();
    }

    public void setOnOffText(String textOn, String textOff)
    {
        mTextOn = textOn;
        mTextOff = textOff;

        requestLayout();
        invalidate();
    }

    public void setThumbPosition(float position)
    {
        mThumbPosition = position;
        invalidate();
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };
}
