/*
 * Draws one hexagonal cell: a per-state background image, then either an attached HexDrawable or a
 * centred block of text, and optionally a title and state label to its right. setState picks the
 * shared background image and label and passes a matching DeviceState to the drawable. When the
 * image changes, the old image fades out over the new one during a 600 ms animator. startPending
 * runs an endlessly reversing pulse that dims the content, and onDraw cancels it after stopPending
 * once the pulse is back at full alpha. getHexSize sets the cell size and is used by measuring,
 * the drawing scale and tap testing alike.
 */
package io.drarino.tokui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.kenmore.airconditioner.R;

import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.drawables.ImageDrawable;
import io.drarino.tokui.util.FontLoader;

import java.lang.ref.WeakReference;

public class HexView extends View implements ViewTreeObserver.OnPreDrawListener {
    private static final int PULSE_DURATON = 600;
    private static final int STATE_CHANGE_DURATON = 600;
    /**
     * Fraction of the shorter screen side that caps the hex size in getHexSize; it is public and
     * mutable, so a change affects every cell measured afterwards.
     */
    public static float SCALE_FACTOR = 0.145f;
    /**
     * Background images shared by all instances: the first constructor call creates each one and
     * later instances reuse it, and getHexSize may also create the empty one.
     */
    private static ImageDrawable sHexBitmapDisconnected;
    private static ImageDrawable sHexBitmapEmpty;
    private static ImageDrawable sHexBitmapOff;
    private static ImageDrawable sHexBitmapOn;
    private static ImageDrawable sHexBitmapRunning;
    private static ImageDrawable sHexBitmapTarget;
    private static ImageDrawable sHexBitmapWarning;
    private HexDrawable mDrawable;
    /**
     * Set whenever the drawable, its content or the view size changes; onDraw then recentres the
     * drawable's bounds once and clears the flag.
     */
    private boolean mDrawableNeedsLayout;
    private ImageDrawable mHexImage;
    private final HexPoint mHexPos = new HexPoint();
    private boolean mIsPending;
    /**
     * The replaced background image, drawn over the new one with falling alpha while the state
     * change animator runs.
     */
    private ImageDrawable mOldHexImage;
    private Paint mPaint = new Paint();
    private ValueAnimator mPulseAnimator;
    private boolean mShowTitle;
    /**
     * Start delay in ms for the spawn scale-in; zero means no delay is set on the animator.
     */
    private int mSpawnAnimationDelay;
    private Paint mStatePaint = new Paint();
    private ValueAnimator mStateChangeAnimator;
    private String mStateString;
    private Rect mStateTextRect = new Rect();
    private State mState;
    private String mText;
    private StaticLayout mTextLayout;
    private float mTextMarginLeft;
    private TextPaint mTextPaint = new TextPaint();
    private Rect mTextRect = new Rect();
    private Rect mTitleTextRect = new Rect();

    public HexView(Context context) {
        this(context, null);
    }

    public HexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
        mPaint.setTypeface(FontLoader.loadTypeface(resources, FontLoader.FontStyle.MEDIUM));
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colors_primary_foreground_01));

        mStatePaint.setAntiAlias(true);
        mStatePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, metrics));
        mStatePaint.setTypeface(FontLoader.loadTypeface(resources, FontLoader.FontStyle.REGULAR));
        mStatePaint.setColor(ContextCompat.getColor(getContext(), R.color.colors_primary_foreground_01));

        setTextMarginLeft(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics));

        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(FontLoader.getRegularTypeface(resources));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics));

        if (sHexBitmapOn == null) {
            sHexBitmapOn = new ImageDrawable(resources, R.drawable.devices_hex_on, R.color.colors_device_standby_background);
        }

        if (sHexBitmapRunning == null) {
            sHexBitmapRunning = new ImageDrawable(resources, R.drawable.devices_hex_running, R.color.colors_device_online_background);
        }

        if (sHexBitmapWarning == null) {
            sHexBitmapWarning = new ImageDrawable(resources, R.drawable.devices_hex_warning, R.color.colors_device_online_background);
        }

        if (sHexBitmapOff == null) {
            sHexBitmapOff = new ImageDrawable(resources, R.drawable.devices_hex_off);
        }

        if (sHexBitmapEmpty == null) {
            sHexBitmapEmpty = new ImageDrawable(resources, R.drawable.edit_hex_empty);
        }

        if (sHexBitmapTarget == null) {
            sHexBitmapTarget = new ImageDrawable(resources, R.drawable.edit_target_hex);
        }

        if (sHexBitmapDisconnected == null) {
            sHexBitmapDisconnected = new ImageDrawable(resources, R.drawable.disconnected_hex);
        }
        // Going through setState fills mStateString, which onMeasure reads when the title is
        // shown; NONE leaves no background image and starts no fade.
        setState(State.NONE);

        mDrawableNeedsLayout = true;
    }

    /**
     * The cell side is twice getHexSize, so hexSize * 1.9 over the image height makes the image
     * fill the cell; for example hexSize 100 and image height 250 give 190 / 250 = 0.76. The cap
     * at 1 means images are only ever shrunk. getHexSize runs first in the expression, so
     * sHexBitmapEmpty exists before its height is read.
     */
    public static float getDrawScale(Resources resources) {
        // keeps a constant relation: scaledDrawableSize = 0.95 * containerSize
        return Math.min(1.f, getHexSize(resources) * 1.9f / sHexBitmapEmpty.getIntrinsicHeight());
    }

    /**
     * Half the side of the square cell in pixels: the smaller of 53% of the empty-hex image height
     * and SCALE_FACTOR times the shorter screen side. For example, a 1080x1920 screen gives 0.145
     * * 1080 = 156.6, and an image 400 px high gives 212, so 156.6 is returned. It creates the
     * shared empty image on demand, so it can be called before any HexView exists.
     */
    public static float getHexSize(Resources resources) {
        if (sHexBitmapEmpty == null) {
            sHexBitmapEmpty = new ImageDrawable(resources, R.drawable.edit_hex_empty);
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Using the shorter side gives the same size in portrait and landscape.
        int screenSize = Math.min(metrics.heightPixels, metrics.widthPixels);

        return Math.min(0.53f * sHexBitmapEmpty.getIntrinsicHeight(), SCALE_FACTOR * screenSize);
    }

    /**
     * Wraps mText to 80% of the view width; mTextPaint is centre aligned, so each line is drawn
     * centred on the layout's left edge, which onDraw moves to the horizontal middle of the cell.
     */
    private StaticLayout makeTextLayout() {
        return new StaticLayout(
                mText,
                mTextPaint,
                (int) (getWidth() * 0.8f),
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
        );
    }

    /**
     * The animator is created on first use and then reused; a call while it is running does not
     * restart it, so a second change mid-fade continues the current run with the newest old image.
     */
    private void startStateChangeAnimation() {
        if (mStateChangeAnimator == null) {
            mStateChangeAnimator = ValueAnimator.ofFloat(0, 1)
                                                .setDuration(STATE_CHANGE_DURATON);
            // The listener only invalidates; onDraw reads the animated fraction itself.
            mStateChangeAnimator.addUpdateListener(new AnimatorListener(this));
        }

        if (!mStateChangeAnimator.isRunning()) {
            mStateChangeAnimator.start();
        }
    }

    public float getDrawScale() {
        return getDrawScale(getResources());
    }

    public HexDrawable getDrawable() {
        return mDrawable;
    }

    public HexPoint getHexPosition() {
        return mHexPos;
    }

    public State getState() {
        return mState;
    }

    public float getTextMarginLeft() {
        return mTextMarginLeft;
    }

    /**
     * Returns an empty string, which onMeasure measures and onDraw draws as the title line.
     */
    public String getTitle() {
        return "";
    }

    /**
     * Only invalidations from the attached HexDrawable cause its bounds to be laid out again on
     * the next draw.
     */
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        if (drawable == mDrawable) {
            mDrawableNeedsLayout = true;
            invalidate();
        }
    }

    /**
     * Counts a touch as a tap on the hex when its x lies within the cell width (twice getHexSize)
     * from the left edge, so touches on the title text further right are excluded.
     */
    public boolean isTap(MotionEvent motionEvent) {
        float size = getHexSize(getResources());

        return motionEvent.getX() <= 2.f * size;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The height is used as the side of the square hex area; with a title the view is wider,
        // and the extra width holds the text.
        int size = getHeight();
        float scale = getDrawScale();
        canvas.save();

        // scale drawing to maintain constant relation
        canvas.scale(scale, scale, size / 2, size / 2);

        // Centres the drawable in the square once per layout change; a negative intrinsic size
        // means the drawable has none, so the full side is used instead.
        if (mDrawableNeedsLayout) {
            mDrawableNeedsLayout = false;

            if (mDrawable != null) {
                Rect bounds = mDrawable.getBounds();

                int width = mDrawable.getIntrinsicWidth();
                int height = mDrawable.getIntrinsicHeight();

                if (width < 0) {
                    width = size;
                    bounds.right = bounds.left + size;
                }

                if (height < 0) {
                    height = size;
                    bounds.right = bounds.top + size;
                }

                // For example, side 200 and width 150 give x = 25.
                int x = (size - width) / 2;
                int y = (size - height) / 2;

                bounds.set(x, y, width + x, height + y);

                mDrawable.setBounds(bounds);
            }
        }

        // The new background is drawn opaque and the old one on top of it, so the old image fades
        // out to reveal the new one.
        if (mHexImage != null) {
            int x = (size - mHexImage.getIntrinsicWidth()) / 2;
            int y = (size - mHexImage.getIntrinsicHeight()) / 2;
            mHexImage.drawAt(canvas, x, y);
        }

        if (mStateChangeAnimator != null && mStateChangeAnimator.isRunning() && mOldHexImage != null) {
            float animatedFraction = mStateChangeAnimator.getAnimatedFraction();
            // Alpha falls from 255 to 0 over the fade; fraction 0.4 gives 255 - 102 = 153.
            int alpha = 255 - Math.round(animatedFraction * 255.f);
            mOldHexImage.setAlpha(alpha);
            int x = (size - mOldHexImage.getIntrinsicWidth()) / 2;
            int y = (size - mOldHexImage.getIntrinsicHeight()) / 2;
            mOldHexImage.drawAt(canvas, x, y);
            // Reset because the image is a static instance that other cells also draw.
            mOldHexImage.setAlpha(255);
        }

        int alpha = 255;
        if (mPulseAnimator != null && mPulseAnimator.isRunning()) {
            float animatedFraction = mPulseAnimator.getAnimatedFraction();
            // The pulse dims content from 255 down to 40 (255 - 215) and back as the animator
            // reverses.
            alpha = 255 - Math.round(215.f * animatedFraction);
            // After stopPending the pulse keeps running and is cancelled only when it has come
            // back to full alpha, so the content does not jump from dimmed to opaque.
            if (!mIsPending && alpha == 255) {
                mPulseAnimator.cancel();
            }
        }

        // The drawable takes precedence; text is drawn only when no drawable is attached.
        if (mDrawable != null) {
            mDrawable.setScale(scale);
            mDrawable.setAlpha(alpha);
            mDrawable.draw(canvas);
            mDrawable.setAlpha(255);
        }
        else if (mText != null) {
            // Built lazily because it depends on the view width; setText clears it.
            if (mTextLayout == null) {
                mTextLayout = makeTextLayout();
            }
            mTextPaint.setAlpha(alpha);
            float x = size / 2;
            float y = (size - mTextLayout.getHeight()) / 2;
            canvas.translate(x, y);
            mTextLayout.draw(canvas);
            mTextPaint.setAlpha(255);
            canvas.translate(0, 0);
            mPaint.setAlpha(255);
        }

        // Restored before the title is drawn, so the title text is not scaled.
        canvas.restore();

        if (mShowTitle) {
            int x = (int) (size + mTextMarginLeft);
            int y = size / 2;

            canvas.drawText(getTitle(), x, y, mPaint);

            // The state line goes below the title, offset by the title's height plus the bottom of
            // the state text's bounds measured in onMeasure.
            y += mTitleTextRect.height() + mStateTextRect.bottom;
            canvas.drawText(mStateString, x, y, mStatePaint);
        }
    }

    /**
     * The wanted size is a square of side 2 * getHexSize; with a title, the width grows by the
     * wider of the title and state text plus the left margin. An EXACTLY spec takes the parent's
     * size and AT_MOST caps the wanted size; for example hex size 80 gives 160x160 without a
     * title. The text bounds measured here are read again by onDraw to place the state line.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = getHexSize(getResources());
        int height = Math.round(2.f * size);
        int width = height;

        if (mShowTitle) {
            String title = getTitle();
            mPaint.getTextBounds(title, 0, title.length(), mTitleTextRect);
            mPaint.getTextBounds(mStateString, 0, mStateString.length(), mStateTextRect);
            width = (int) (Math.max(mTitleTextRect.width(), mStateTextRect.width()) + height + mTextMarginLeft);
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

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

    /**
     * One-shot spawn animation registered by useSpawnAnimation. The listener removes itself first,
     * so this runs once. The view starts at zero scale and overshoots back to 1 over 200 ms, and
     * with a title only the height grows, so the text is not squeezed sideways. Returning false
     * cancels the current frame, so the view is not shown at full size before the animation
     * starts.
     */
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);

        ViewPropertyAnimator animator;
        if (mShowTitle) {
            setScaleY(0.f);
            animator = animate().scaleY(1.f)
                                .setInterpolator(new OvershootInterpolator(2.f))
                                .setDuration(200);

        }
        else {
            setScaleX(0.f);
            setScaleY(0.f);
            animator = animate().scaleX(1.f)
                                .scaleY(1.f)
                                .setInterpolator(new OvershootInterpolator(2.f))
                                .setDuration(200);
        }

        if (mSpawnAnimationDelay != 0) {
            animator.setStartDelay(mSpawnAnimationDelay);
        }

        return false;
    }

    /**
     * A new size moves the centre, so the drawable bounds are recomputed on the next draw.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDrawableNeedsLayout = true;
    }

    /**
     * The given time is an absolute uptime, while postDelayed takes a delay, so the current uptime
     * is subtracted; a time of 1500 at uptime 1000 posts after 500 ms.
     */
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        super.scheduleDrawable(drawable, runnable, l);
        if (drawable == mDrawable) {
            postDelayed(runnable, l - SystemClock.uptimeMillis());
        }
    }

    /**
     * Detaches the previous drawable before attaching the new one, then reapplies the current
     * state so the new drawable gets the same DeviceState. Passing null leaves only the background
     * and any text.
     */
    public void setDrawable(HexDrawable hexDrawable) {
        if (mDrawable != null) {
            mDrawable.detach(this);
        }
        mDrawable = hexDrawable;
        if (mDrawable != null) {
            mDrawable.attach(this);
            // The state is unchanged, so the background image stays and no fade starts.
            setState(mState);
            mDrawableNeedsLayout = true;
        }

        invalidate();
    }

    /**
     * Replaces the background directly, bypassing the state mapping; a different image starts the
     * same fade as setState, and the animator's updates do the redrawing.
     */
    public void setHexDrawable(ImageDrawable imageDrawable) {
        ImageDrawable old = mHexImage;
        mHexImage = imageDrawable;
        if (mHexImage != old) {
            mOldHexImage = old;
            startStateChangeAnimation();
        }
    }

    /**
     * Copies the coordinates, so later changes to the caller's HexPoint do not move this view.
     */
    public void setHexPosition(HexPoint hexPoint) {
        mHexPos.set(hexPoint);
    }

    /**
     * Maps a State to the shared background image, the DeviceState for the drawable and the label
     * under the title. Only ON and RUNNING change the label from offline, and TARGET and NONE keep
     * DeviceState.NONE. The state must not be null, because switching on a null enum throws.
     */
    public void setState(State state) {
        mState = state;

        ImageDrawable oldHexImage = mHexImage;
        HexDrawable.DeviceState drawableState = HexDrawable.DeviceState.NONE;
        int stateStringId = R.string.device_state_offline;

        switch (state) {
            case ON: {
                drawableState = HexDrawable.DeviceState.ON;
                mHexImage = sHexBitmapOn;
                stateStringId = R.string.device_state_online;
                break;
            }
            case RUNNING: {
                drawableState = HexDrawable.DeviceState.RUNNING;
                mHexImage = sHexBitmapRunning;
                stateStringId = R.string.device_state_active;
                break;
            }
            case WARNING: {
                drawableState = HexDrawable.DeviceState.WARNING;
                mHexImage = sHexBitmapWarning;
                break;
            }
            case OFF: {
                drawableState = HexDrawable.DeviceState.OFF;
                mHexImage = sHexBitmapOff;
                break;
            }
            case TARGET: {
                mHexImage = sHexBitmapTarget;
                break;
            }
            case DISCONNECTED: {
                drawableState = HexDrawable.DeviceState.DISCONNECTED;
                mHexImage = sHexBitmapDisconnected;
                break;
            }
            case NONE: {
                mHexImage = null;
                break;
            }
        }

        mStateString = getContext().getString(stateStringId);

        if (mHexImage != oldHexImage) {
            mOldHexImage = oldHexImage;
            startStateChangeAnimation();
        }

        if (mDrawable != null) {
            mDrawable.setState(drawableState);
        }
        invalidate();
    }

    /**
     * Clears the cached layout so onDraw rebuilds it for the new text.
     */
    public void setText(String text) {
        mText = text;
        mTextLayout = null;
        invalidate();
    }

    public void setTextMarginLeft(float textMarginLeft) {
        mTextMarginLeft = textMarginLeft;
        invalidate();
    }

    /**
     * Calls requestLayout rather than only invalidating, because the title changes the measured
     * width.
     */
    public void showTitle(boolean withTitle) {
        mShowTitle = withTitle;
        requestLayout();
    }

    /**
     * Starts the dimming pulse, which runs 0 to 1 in 600 ms and then reverses, repeating forever.
     * The animator is created once and restarted by later calls; a call while already pending does
     * nothing.
     */
    public void startPending() {
        if (!mIsPending) {
            if (mPulseAnimator == null) {
                mPulseAnimator = ValueAnimator.ofFloat(0, 1)
                                              .setDuration(PULSE_DURATON);
                mPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mPulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
                mPulseAnimator.addUpdateListener(new AnimatorListener(this));
            }
            mPulseAnimator.start();
            mIsPending = true;
        }
    }

    /**
     * Only clears the flag; onDraw cancels the pulse once it reaches full alpha again, so the
     * dimming eases out rather than stopping abruptly.
     */
    public void stopPending() {
        if (mIsPending) {
            mIsPending = false;
        }
    }

    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        super.unscheduleDrawable(drawable, runnable);
    }

    /**
     * The scale-in runs on the next pre-draw pass, and the listener then removes itself; a delay
     * of 0 starts at once.
     */
    public void useSpawnAnimation(int spawnAnimationDelay) {
        getViewTreeObserver().addOnPreDrawListener(this);
        mSpawnAnimationDelay = spawnAnimationDelay;
    }

    public enum State {
        NONE,
        ON,
        OFF,
        RUNNING,
        WARNING,
        TARGET,
        DISCONNECTED
    }

    /**
     * Holds the view weakly, so the possibly endless animator does not keep it reachable; once the
     * view has been collected, updates do nothing.
     */
    private static class AnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        private WeakReference<HexView> mHexViewRef;

        AnimatorListener(HexView hexView) {
            mHexViewRef = new WeakReference<>(hexView);
        }

        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            HexView hexView = mHexViewRef.get();
            if (hexView != null) {
                hexView.invalidate();
            }
        }
    }

    /**
     * Integer grid coordinates q and r; equality and hash use both, so instances work as map keys.
     * When Jackson reads one, unknown JSON properties are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HexPoint {
        public int q;
        public int r;

        HexPoint() {
        }

        HexPoint(int q, int r) {
            this.q = q;
            this.r = r;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            HexPoint hexPoint = (HexPoint) o;
            return this.q == hexPoint.q && this.r == hexPoint.r;
        }

        public int hashCode() {
            // For example, (2, 5) hashes to 2 * 31 + 5 = 67.
            return this.q * 31 + this.r;
        }

        public boolean isZero() {
            return q == 0 && r == 0;
        }

        /**
         * Copies the values; a null argument throws.
         */
        public void set(HexPoint hexPoint) {
            this.q = hexPoint.q;
            this.r = hexPoint.r;
        }
    }
}
