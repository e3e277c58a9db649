/*
 * Draws an analog clock from three resource drawables, a dial, an hour hand and a minute hand, all
 * centered in the bounds, with the hands turned about that center by the values from setHour and
 * setMinute. Each setter invalidates, and draw positions the children at their intrinsic sizes on
 * the first draw after a bounds change. The dial's intrinsic size is also this drawable's, and
 * smaller bounds shrink the whole face uniformly.
 */
package io.drarino.tokui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.kenmore.airconditioner.R;

public class ClockDrawable extends Drawable {
    private Drawable dial;
    private Drawable hourHand;
    private Drawable minuteHand;

    private int hours;
    private int minutes;
    private boolean boundsDirty = true;

    public ClockDrawable(Context context) {
        dial = ContextCompat.getDrawable(context, R.drawable.clock_dial);
        hourHand = ContextCompat.getDrawable(context, R.drawable.clock_hour_hand);
        minuteHand = ContextCompat.getDrawable(context, R.drawable.clock_minute_hand);

    }

    /**
     * Taken as is: 3 gives 90 degrees, and 15 gives 450, which the rotation shows the same as 3;
     * minutes do not move the hour hand.
     */
    public void setHour(int hours) {
        this.hours = hours;
        invalidateSelf();
    }

    public void setMinute(int minutes) {
        this.minutes = minutes;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsDirty = true;
    }

    @Override
    public void draw(Canvas c) {
        Rect bounds = getBounds();
        // child bounds are laid out on the first draw after the bounds change
        boolean setBounds = boundsDirty;
        boundsDirty = false;

        int dimensionAvailableX = bounds.right - bounds.left;
        int dimensionAvailableY = bounds.bottom - bounds.top;
        int centerX = bounds.left + dimensionAvailableX / 2;
        int centerY = bounds.top + dimensionAvailableY / 2;

        Drawable drawable = dial;
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // shrink everything around the center when the dial does not fit
        boolean sized = false;
        // E.g. bounds 100 by 200 and a 200 by 200 dial give sx 0.5 and sy 1.0, so scale 0.5 draws
        // the dial 100 by 100 and keeps its aspect ratio.
        if ((dimensionAvailableX < w) || (dimensionAvailableY < h)) {
            sized = true;
            float sx = (float) dimensionAvailableX / w;
            float sy = (float) dimensionAvailableY / h;
            float scale = Math.min(sx, sy);

            c.save();
            c.scale(scale, scale, centerX, centerY);
        }

        if (setBounds) {
            // Integer halving trims odd sizes: a 101-pixel width gives center minus 50 to center
            // plus 50, which is 100 pixels.
            drawable.setBounds(centerX - (w / 2), centerY - (h / 2), centerX + (w / 2), centerY + (h / 2));
        }
        drawable.draw(c);

        // Each hand's rotation sits inside its own save and restore, so the minute hand starts
        // from the unrotated canvas.
        c.save();
        float handAngleHour = (hours / 12.0f) * 360.0f;
        c.rotate(handAngleHour, centerX, centerY);
        drawable = hourHand;
        if (setBounds) {
            w = drawable.getIntrinsicWidth();
            h = drawable.getIntrinsicHeight();
            drawable.setBounds(centerX - (w / 2), centerY - (h / 2), centerX + (w / 2), centerY + (h / 2));
        }
        drawable.draw(c);
        c.restore();

        c.save();
        float handAngleMinute = (minutes / 60.0f) * 360.0f;
        c.rotate(handAngleMinute, centerX, centerY);
        drawable = minuteHand;
        if (setBounds) {
            w = drawable.getIntrinsicWidth();
            h = drawable.getIntrinsicHeight();
            drawable.setBounds(centerX - (w / 2), centerY - (h / 2), centerX + (w / 2), centerY + (h / 2));
        }
        drawable.draw(c);
        c.restore();

        if (sized) {
            c.restore();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Without a dial this falls back to Drawable's default of -1, meaning no intrinsic size.
        return (dial != null) ? dial.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (dial != null) ? dial.getIntrinsicHeight() : super.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
