/*
 * Hosts one HexDrawable, measures itself from the drawable's intrinsic size plus padding, and
 * draws it centred. It acts as the drawable's callback: invalidations redraw the view and may
 * trigger a new layout, and scheduled frames are posted to the view's handler. The flag
 * mDrawableNeedsLayout is set on attach, on size change and on each invalidation, and onDraw
 * clears it when it recomputes the bounds before drawing.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import io.drarino.tokui.drawables.HexDrawable;

public class DeviceDrawableView extends View {
    private HexDrawable mDrawable;
    /**
     * Starts true so that the first draw computes bounds.
     */
    private boolean mDrawableNeedsLayout = true;

    public DeviceDrawableView(Context context) {
        super(context);
    }

    public DeviceDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this view's drawable is handled. postInvalidate also works off the UI thread, and a new
     * layout is requested only when the drawable says its size changed, after which its flag is
     * cleared.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        if (drawable == mDrawable) {

            mDrawableNeedsLayout = true;
            postInvalidate();

            if (mDrawable.needsLayout()) {
                requestLayout();
                mDrawable.setNeedsLayout(false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        if (mDrawableNeedsLayout) {
            mDrawableNeedsLayout = false;

            if (mDrawable != null) {
                Rect bounds = mDrawable.getBounds();
                int drawableWidth = mDrawable.getIntrinsicWidth();
                int drawableHeight = mDrawable.getIntrinsicHeight();

                // A negative intrinsic size means none, so the drawable then fills the view in
                // that dimension.
                if (drawableWidth < 0) {
                    drawableWidth = width;
                    bounds.right = bounds.left + width;
                }

                if (drawableHeight < 0) {
                    drawableHeight = height;
                    bounds.right = bounds.top + height;
                }

                // Centres the drawable in the view: a 200x100 view with an 80x60 drawable gives
                // left 60 and top 20, so the bounds are (60, 20, 140, 80).
                int left = (width - drawableWidth) / 2;
                int top = (height - drawableHeight) / 2;
                bounds.set(left, top, left + drawableWidth, top + drawableHeight);
                mDrawable.setBounds(bounds);
            }
        }

        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no drawable, only the padding counts.
        int drawableWidth = (mDrawable != null) ? mDrawable.getIntrinsicWidth() : 0;
        int drawableHeight = (mDrawable != null) ? mDrawable.getIntrinsicHeight() : 0;
        int width = drawableWidth + (getPaddingLeft() + getPaddingRight());
        int height = drawableHeight + (getPaddingTop() + getPaddingBottom());

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY keeps the given size, AT_MOST caps the wanted size, and UNSPECIFIED uses it as
        // is. For example, intrinsic 80 plus padding 10 and 10 wants 100, so AT_MOST 90 yields 90.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(width, measuredWidth);
            } else {
                measuredWidth = width;
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(height, measuredHeight);
            } else {
                measuredHeight = height;
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDrawableNeedsLayout = true;
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable what, long when) {
        super.scheduleDrawable(drawable, what, when);
        if (drawable == mDrawable) {
            // Turns the absolute uptime into a delay, and removes any pending copy so the frame
            // runs only once.
            long now = SystemClock.uptimeMillis();
            long delay = when - now;
            removeCallbacks(what);
            postDelayed(what, delay);
        }
    }

    /**
     * The old drawable is detached before it is replaced; passing null only detaches.
     */
    public void setDrawable(HexDrawable drawable) {
        if (mDrawable != null) {
            mDrawable.detach(this);
        }

        mDrawable = drawable;

        if (mDrawable != null) {
            mDrawable.attach(this);
            mDrawableNeedsLayout = true;
            invalidate();
            requestLayout();
        }
    }

    /**
     * The runnable is removed no matter which drawable asked.
     */
    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable what) {
        super.unscheduleDrawable(drawable, what);
        removeCallbacks(what);
    }
}
