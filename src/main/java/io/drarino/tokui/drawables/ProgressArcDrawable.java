/*
 * Draws a translucent pie wedge in the brand colour that grows clockwise from 12 o'clock in
 * proportion to the percentage given to setPercent.
 */
package io.drarino.tokui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.kenmore.airconditioner.R;

public class ProgressArcDrawable extends Drawable {

    private RectF arcBounds = new RectF();
    private Paint arcPaint = new Paint();
    private float sweepDegrees;
    private int arcColor;

    public ProgressArcDrawable(Context context) {
        arcPaint.setAntiAlias(true);
        arcColor = ContextCompat.getColor(context, R.color.colors_brand_color_01);
        arcPaint.setColor(arcColor);
        // Applied after setColor, so it replaces the colour's own alpha; a later setAlpha
        // overrides it.
        arcPaint.setAlpha(100);
    }

    public void setPercent(int percent) {
        // For example, 25 gives 90 degrees. Values are not clamped, so percentages above 100 give
        // sweeps past 360.
        sweepDegrees = 360.0f * (percent / 100.0f);
        invalidateSelf();
    }

    //-----------------------------------------------------------------------------
    // Drawable
    //-----------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF arc = arcBounds;
        arc.set(bounds);

        // Six pixels stay free on every side of the bounds.
        arc.inset(6, 6);
        canvas.drawArc(arc, -90, sweepDegrees, true, arcPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        arcPaint.setColorFilter(cf);
    }
}
