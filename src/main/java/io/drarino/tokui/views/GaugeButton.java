/*
 * Draws a selectable round control made of three parts: a button image that swaps between a normal
 * and a selected ImageDrawable, an optional icon drawable scaled to 80% over it, and a text label
 * placed below the image (VERTICAL) or to its right (HORIZONTAL). setSelected switches the image,
 * the icon's color filter and the label color together. setText and setTextSize cache the label's
 * bounds in mTextRect, and both onMeasure and onDraw read that cache. The icon's bounds are
 * computed lazily in onDraw whenever mDrawableNeedsLayout has been set by a resize, an orientation
 * change, a new drawable or the drawable's own invalidation. The icon's invalidate and schedule
 * callbacks are routed back through this view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.drawables.ImageDrawable;
import io.drarino.tokui.util.FontLoader;

public class GaugeButton extends View {


    /**
     * Chooses where the label goes relative to the button image and how the icon is centered;
     * VERTICAL is the default.
     */
    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }


    private Paint           mPaint = new Paint();
    private Paint           mTextPaint = new Paint();
    private Drawable        mDrawable;
    /**
     * Set whenever the icon's bounds may be stale; onDraw recomputes them on the next frame and
     * then clears the flag.
     */
    private boolean         mDrawableNeedsLayout = true;
    private String          mText;
    /**
     * Label bounds from Paint.getTextBounds, measured relative to a baseline at the origin, so top
     * is usually negative; only setText and setTextSize refresh them.
     */
    private Rect            mTextRect = new Rect();
    /**
     * Gap in pixels between the button image and the label: 12dp at construction and in VERTICAL,
     * 6dp after setOrientation(HORIZONTAL).
     */
    private float           mTextMargin;
    /**
     * Upward shift applied to the icon, 1dp converted to pixels.
     */
    private float           mDrawableOffset;
    private Orientation     mOrientation = Orientation.VERTICAL;

    /**
     * Whichever image is shown, the selected image's intrinsic size is the reference used for
     * measuring and centering.
     */
    private ImageDrawable   mButtonNormalImage = new ImageDrawable(getResources(), R.drawable.device_control_unselected, R.color.colors_device_standby_background);
    private ImageDrawable   mButtonSelectedImage = new ImageDrawable(getResources(), R.drawable.device_control_selected, R.color.colors_device_online_background);
    /**
     * Icon color filters for each state; SRC_ATOP tints only the icon's non-transparent pixels.
     */
    private ColorFilter     mSelectedButtonColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colors_device_online_foreground), PorterDuff.Mode.SRC_ATOP);
    private ColorFilter     mNormalButtonColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colors_device_standby_foreground), PorterDuff.Mode.SRC_ATOP);

    /**
     * Label colors for each state; only one of them is in mTextPaint at a time.
     */
    private int             mNormalTextColor = ContextCompat.getColor(getContext(), R.color.colors_device_standby_foreground);
    private int             mSelectedTextColor = ContextCompat.getColor(getContext(), R.color.colors_device_online_foreground);


    public GaugeButton(Context context) {
        this(context, null);
    }

    public GaugeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GaugeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The dp and sp values become pixels at the screen density; at density 2.0, for example,
        // the 12dp margin is 24px and the 1dp offset is 2px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mTextMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, metrics);
        mDrawableOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, metrics);


        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFilterBitmap(true);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(FontLoader.getRegularTypeface(getResources()));
        mTextPaint.setColor(mNormalTextColor);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, metrics));

        // The shadow's blur radius and downward offset are both 0.5dp, in translucent black.
        float depth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, metrics);
        mTextPaint.setShadowLayer(depth, 0, depth, Color.argb(165, 0, 0, 0));

        // Reads the android:text attribute directly rather than through a styled attribute lookup;
        // a string resource reference is resolved, other text is taken as written.
        int textId = attrs != null ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0) : 0;
        // A string resource in android:text takes precedence over a literal value; with neither,
        // mText stays null and the view measures as the bare image.
        String text = textId != 0 ? getResources().getString(textId)
                : attrs != null ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text") : null;
        if (text != null) {
            setText(text);
        }
    }

    /**
     * Reports the selected image's intrinsic width, the same reference width that onMeasure and
     * onDraw use.
     */
    public int getButtonSize() {
        return mButtonSelectedImage.getIntrinsicWidth();
    }

    /**
     * View's own handling only redraws for drawables it recognises, such as its background, so the
     * icon needs this explicit check.
     */
    @Override
    public void invalidateDrawable(Drawable dr) {
        super.invalidateDrawable(dr);
        if (dr == mDrawable) {
            /* Our drawable invalidated itself. Lay it out again and redraw
             * with the current state.
             */
            mDrawableNeedsLayout = true;
            invalidate();
        }
    }

    /**
     * Paints three layers in order (button image, icon, label), so each later layer overlaps the
     * earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        int availableWidth = width;


        // Setup the drawable bounds before drawing.

        if (mDrawableNeedsLayout) {
            mDrawableNeedsLayout = false;

            if (mDrawable != null) {
                // copyBounds returns a separate Rect, so edits made here reach the drawable only
                // through setBounds below.
                Rect bounds = mDrawable.copyBounds();
                int drawableWidth = mDrawable.getIntrinsicWidth();
                int drawableHeight = mDrawable.getIntrinsicHeight();

                // A negative intrinsic width means the drawable has no size of its own; it then
                // takes the view width in VERTICAL or the view height in HORIZONTAL.
                if (drawableWidth < 0) {
                    drawableWidth = mOrientation == Orientation.VERTICAL ? width : height;
                    bounds.right = bounds.left + drawableWidth;
                }

                if (drawableHeight < 0) {
                    drawableHeight = height;
                    bounds.right = bounds.top + drawableHeight;
                }

                int left;
                // VERTICAL centers the icon across the view width (a 100px view and a 40px icon
                // give left 30); HORIZONTAL centers it over the button image, which sits at the
                // left edge.
                if (mOrientation == Orientation.VERTICAL) {
                    left = (availableWidth - drawableWidth) / 2;
                } else {
                    left = (mButtonSelectedImage.getIntrinsicWidth() - drawableWidth) / 2;
                }

                // In both orientations the icon is centered vertically on the selected image's
                // height.
                int top = (mButtonSelectedImage.getIntrinsicHeight() - drawableHeight) / 2;
                bounds.set(left, top, left + drawableWidth, top + drawableHeight);
                mDrawable.setBounds(bounds);
            }
        }


        // The shown image is centered on the selected image's height so that images of different
        // sizes share a center; in HORIZONTAL it is pinned to x 0.
        ImageDrawable ib = isSelected() ? mButtonSelectedImage : mButtonNormalImage;
        float x = mOrientation == Orientation.VERTICAL ? (availableWidth - ib.getIntrinsicWidth()) / 2 : 0;
        float y = (mButtonSelectedImage.getIntrinsicHeight() - ib.getIntrinsicHeight()) / 2;
        ib.drawAt(canvas, x, y);

        if (mDrawable != null) {
            // Save and restore confine the scale and shift to the icon, so the label is drawn
            // unscaled.
            canvas.save();
            float scale = 0.8f;
            float sy = ib.getIntrinsicHeight() / 2;
            // The pivot is the middle of the shown image's height and, horizontally, the middle of
            // the view width (VERTICAL) or half the view height (HORIZONTAL).
            float sx = mOrientation == Orientation.VERTICAL ? width / 2 : height / 2;
            canvas.scale(scale, scale, sx, sy);
            // The translate comes after the scale, so on screen the icon moves up by 0.8 ×
            // mDrawableOffset; a 2px offset gives 1.6px.
            canvas.translate(0, -mDrawableOffset);
            mDrawable.draw(canvas);
            canvas.restore();
        }


        // Null or empty text draws no label, which matches the image-only size that onMeasure
        // computes.
        if ((mText != null) && (mText.length() > 0)) {
            switch (mOrientation) {
                case VERTICAL:
                    // Alignment is reset on every frame because one paint serves both layouts; the
                    // x passed to drawText is the alignment anchor.
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    // The y value is the baseline, placed mTextMargin below the bottom of the
                    // image.
                    canvas.drawText(mText, width / 2, mButtonSelectedImage.getIntrinsicHeight() + mTextMargin, mTextPaint);
                    break;

                case HORIZONTAL:
                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    String aText = mText;
                    float tx = mButtonSelectedImage.getIntrinsicWidth() + mTextMargin;
                    // Subtracting the bounds' center puts the middle of the glyphs on the view's
                    // middle: bounds from -20 to 4 give exactCenterY -8, so a 60px view gets
                    // baseline 38 and glyphs spanning 18 to 42.
                    float ty = (height / 2) - mTextRect.exactCenterY();
                    canvas.drawText(aText, tx, ty, mTextPaint);
                    break;

            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;


        // The desired size is computed first from the image, the cached label bounds, the margin
        // and the padding, and is then fitted to the parent's spec below.
        if ((mText != null) && !mText.isEmpty()) {

            switch (mOrientation) {
                case VERTICAL:
                default: {
                    // Text sits below the image
                    int textWidth = Math.max(mTextRect.width(), mButtonSelectedImage.getIntrinsicWidth());
                    textWidth += getPaddingLeft();
                    width =  textWidth + getPaddingRight();

                    int textHeight = mButtonSelectedImage.getIntrinsicHeight() + mTextRect.height() + (int)mTextMargin;
                    height = textHeight + getPaddingTop() + getPaddingBottom();
                    break;
                }

                case HORIZONTAL: {
                    // Image, margin and label are laid side by side; height follows the image
                    // alone, so the label does not add to it.
                    int w = mButtonSelectedImage.getIntrinsicWidth() + (int)mTextMargin + mTextRect.width();
                    w += getPaddingLeft() + getPaddingRight();
                    width = w;

                    height = mButtonSelectedImage.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
                    break;
                }
            }
        } else {
            // Without a label, only the image and the padding count.
            width = mButtonSelectedImage.getIntrinsicWidth();
            width += getPaddingLeft() + getPaddingRight();
            height = mButtonSelectedImage.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        }


        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = Math.min(width, widthSize);
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            height = Math.min(height, heightSize);
        }


        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fallback icon sizes come from the view's width and height, so a resize must
        // recompute the icon bounds.
        mDrawableNeedsLayout = true;
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        super.scheduleDrawable(who, what, when);
        // The drawable passes an absolute uptimeMillis time, so the delay posted is that time
        // minus now; only the icon is routed here.
        if (who == mDrawable) {
            /* Run our drawable's scheduled action when it is due.
             */
            postDelayed(what, when - SystemClock.uptimeMillis());
        }
    }

    /**
     * Detaches the previous drawable's callback so it no longer drives this view, then gives the
     * new drawable the normal filter whatever the selection state; the selected filter reaches it
     * on the next setSelected call.
     */
    public void setDrawable(Drawable drawable) {
        if (mDrawable != null) {
            mDrawable.setCallback(null);
        }
        mDrawable = drawable;

        if (mDrawable != null) {
            mDrawable.setColorFilter(mNormalButtonColorFilter);
            mDrawableNeedsLayout = true;
            mDrawable.setCallback(this);
            invalidate();
            requestLayout();
        }
    }

    /**
     * Only stores the filter; it reaches the icon on the next setDrawable or setSelected call.
     */
    public void setNormalColorFilter(ColorFilter colorFilter) {
        mNormalButtonColorFilter = colorFilter;
    }

    /**
     * The paint is reset to the color of the current state, so a new normal color shows
     * immediately only while the button is unselected.
     */
    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
        mTextPaint.setColor(isSelected() ? mSelectedTextColor : mNormalTextColor);
        invalidate();
    }


    /**
     * Switching orientation changes the margin and both size formulas, so it forces a remeasure
     * and a new icon layout.
     */
    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
        mDrawableNeedsLayout = true;
        //  Have to redo the measuring
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mTextMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mOrientation == Orientation.VERTICAL ? 12 : 6, metrics);
        requestLayout();
    }


    @Override
    public void setSelected(boolean selected) {
        // super.setSelected handles the redraw when the state changes; this override keeps the
        // icon filter and the label color in step with it.
        super.setSelected(selected);
        if (mDrawable != null) {
            mDrawable.setColorFilter(selected ? mSelectedButtonColorFilter : mNormalButtonColorFilter);
        }
        mTextPaint.setColor(selected ? mSelectedTextColor : mNormalTextColor);
    }

    /**
     * Only stores the filter; it reaches the icon on the next setSelected call.
     */
    public void setSelectedColorFilter(ColorFilter colorFilter) {
        mSelectedButtonColorFilter = colorFilter;
    }


    /**
     * A new selected color shows immediately only while the button is selected, because the paint
     * holds the current state's color.
     */
    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        mTextPaint.setColor(isSelected() ? mSelectedTextColor : mNormalTextColor);
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        // Cached text bounds feed both onMeasure and onDraw. They must be refreshed whenever the
        // text or text size changes. A null text clears the label.
        if (mText != null) {
            mTextPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
        }
        invalidate();
        requestLayout();
    }

    /**
     * textSize is in pixels, the unit Paint.setTextSize takes; the cached bounds are remeasured
     * for the same reason as in setText.
     */
    public void setTextSize(float textSize) {
        mTextPaint.setTextSize(textSize);
        if (mText != null) {
            mTextPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
        }
        invalidate();
        requestLayout();
    }


    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        super.unscheduleDrawable(who, what);
        if (who == mDrawable) {
            // Removes what scheduleDrawable posted for our drawable.
            removeCallbacks(what);
        }
    }
}
