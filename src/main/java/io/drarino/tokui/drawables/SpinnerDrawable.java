/*
 * Spins one bitmap while running and shows a second, static bitmap otherwise. Running starts when
 * HexDrawable reports attach and stops on detach. Each tick, posted through the Callback every 50
 * ms, turns the angle 10 degrees counter-clockwise and invalidates, so a full turn takes 36 ticks,
 * about 1.8 s. Device state changes do not alter the spinning.
 */
package io.drarino.tokui.drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;

public class SpinnerDrawable extends HexDrawable implements Runnable {

    /**
     * advanceAngle only decreases it and Java's % keeps the sign, so it stays within (-360, 0].
     */
    private float angle;
    private Matrix matrix = new Matrix();
    private Bitmap rotatingBitmap;
    private Bitmap staticBitmap;
    private Paint paint = new Paint();
    /**
     * Set only once a tick has actually been posted; run posts another only while it is true.
     */
    private boolean running;

    public SpinnerDrawable(Bitmap rotatingBitmap, Bitmap staticBitmap) {
        this.rotatingBitmap = rotatingBitmap;
        this.staticBitmap = staticBitmap;
    }

    private void advanceAngle() {
        angle += -10;
        angle %= 360;
    }

    //-----------------------------------------------------------------------------
    // HexDrawable
    //-----------------------------------------------------------------------------

    @Override
    protected void onAttach() {
        schedule();
    }

    @Override
    protected void onDetach() {
        unschedule();
    }

    @Override
    protected void onStateChanged(DeviceState state) {
        super.onStateChanged(state);
        switch (state) {
            case DISCONNECTED:
            case NONE:
            case OFF:
                break;
            case ON:
                break;
        }
    }

    //-----------------------------------------------------------------------------
    // Drawable
    //-----------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if ( running ) {
            // Rotation happens about the bitmap's own centre, which is then placed half the
            // bitmap's size from the bounds' top-left. The spinning image is therefore anchored at
            // the top-left, while the static one is centred in the bounds.
            matrix.setTranslate(-rotatingBitmap.getWidth() / 2, -rotatingBitmap.getHeight() / 2);
            matrix.postRotate(angle);
            matrix.postTranslate(bounds.left + rotatingBitmap.getWidth() / 2, bounds.top + rotatingBitmap.getHeight() / 2);
            canvas.drawBitmap(rotatingBitmap, matrix, paint);
        } else {
            canvas.drawBitmap(staticBitmap,
                              bounds.centerX() - staticBitmap.getWidth() / 2,
                              bounds.centerY() - staticBitmap.getHeight() / 2,
                              paint);
        }
    }

    /**
     * Without a Callback nothing is posted and running stays false, so the static bitmap keeps
     * showing.
     */
    public void schedule() {
        if ( !running ) {
            Callback callback = getCallback();
            if ( callback != null) {
                callback.scheduleDrawable(this, this, SystemClock.uptimeMillis() + 50);
                running = true;
            }
        }
    }

    public void unschedule() {
        if ( running ) {
            Callback callback = getCallback();
            if ( callback != null ) {
                callback.unscheduleDrawable(this, this);
            }
            running = false;
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return rotatingBitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return rotatingBitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void run() {
        // Removes any duplicate pending tick before posting the next one, so only one tick stays
        // queued.
        Callback callback = getCallback();
        if ( callback != null ) {
            advanceAngle();
            callback.invalidateDrawable(this);
            callback.unscheduleDrawable(this, this);
            if (running) {
                callback.scheduleDrawable(this, this, SystemClock.uptimeMillis() + 50);
            }
        }
    }

    /**
     * Alpha and colour filter are ignored, and paint keeps its defaults.
     */
    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
