/*
 * Draws a time cursor: a triangular pointer rotated about the bounds centre, a dot drawable
 * filling the bounds, and an icon drawable inset inside the dot. setBounds sizes the dot and the
 * current icon and rebuilds the pointer path, so the pointer is skipped until bounds have been set
 * once. The icon is a placeholder until setCursorDrawable supplies one, and resetCursor returns to
 * that placeholder.
 */
package io.drarino.tokui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.util.DisplayUtils2;

public class TimeCursorDrawable extends Drawable {

    /**
     * Stored as the given angle minus 90, so passing 90 draws the pointer with its apex straight
     * up.
     */
    private float rotationDegrees;
    private Path lineVPath;

    private final float topOffset;
    private int dotInset;
    private Drawable dotDrawable;
    private final Drawable nullIconDrawable;
    private Drawable cursorDrawable;
    private final Paint lineVPaint = new Paint();

    public TimeCursorDrawable(Context context) {
        lineVPaint.setColor(ContextCompat.getColor(context, R.color.colors_white));
        dotDrawable = ContextCompat.getDrawable(context, R.drawable.time_cursor_dot);
        nullIconDrawable = ContextCompat.getDrawable(context, R.drawable.time_cursor_null_icon);
        cursorDrawable = nullIconDrawable;
        topOffset = DisplayUtils2.dpToPx(10f, context);
        dotInset = Math.round(DisplayUtils2.dpToPx(8f, context));
    }

    /**
     * The apex is at the top centre, and the base lies half the bounds height down with a
     * half-width of a quarter of the height. For example, 40x40 bounds give an apex at (20,0) and
     * base corners at (30,20) and (10,20), relative to the bounds' top-left.
     */
    private Path buildArrowPath() {
        Rect bounds = getBounds();
        float y = (bounds.height() * 0.5f);
        float x = y * 0.5f;
        PointF top = new PointF(bounds.width() / 2, 0);
        PointF right = new PointF(top.x + x, y);
        PointF left = new PointF(top.x - x, y);
        Path lineVPath = new Path();
        lineVPath.setFillType(Path.FillType.EVEN_ODD);
        lineVPath.moveTo(top.x, top.y);
        lineVPath.lineTo(right.x, right.y);
        lineVPath.lineTo(left.x, left.y);
        lineVPath.close();
        return lineVPath;
    }

    public void resetCursor() {
        cursorDrawable = nullIconDrawable;
    }

    public void setRotationDegrees(float degrees) {
        this.rotationDegrees = degrees - 90;
    }

    public void setCursorDrawable(Drawable drawable) {
        cursorDrawable = drawable;
        // The new icon gets the dot's bounds inset by dotInset on each side, the same box
        // setBounds gives it.
        Rect dotBounds = new Rect(dotDrawable.getBounds());
        dotBounds.inset(dotInset, dotInset);
        cursorDrawable.setBounds(dotBounds);
    }

    //-----------------------------------------------------------------------------
    // Drawable
    //-----------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        if ( lineVPath != null ) {
            Rect bounds = getBounds();
            float tx = bounds.left;
            float ty = bounds.top - topOffset;

            // The canvas is rotated about the centre, then the local path is shifted to the
            // bounds' top-left, raised by topOffset so the apex sits above the dot. Both
            // transforms are undone in reverse order.
            canvas.rotate(rotationDegrees, bounds.exactCenterX(), bounds.exactCenterY());
            canvas.translate(tx, ty);
            canvas.drawPath(lineVPath, lineVPaint);
            canvas.translate(-tx, -ty);
            canvas.rotate(-rotationDegrees, bounds.exactCenterX(), bounds.exactCenterY());
        }
        dotDrawable.draw(canvas);
        cursorDrawable.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach the dot and the pointer but not the icon drawable.
        dotDrawable.setAlpha(alpha);
        lineVPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // super runs first so that buildArrowPath reads the new bounds through getBounds.
        super.setBounds(left, top, right, bottom);
        dotDrawable.setBounds(left, top, right, bottom);
        cursorDrawable.setBounds(left + dotInset, top + dotInset, right - dotInset, bottom - dotInset);
        lineVPath = buildArrowPath();
    }

    @Override
    public void setBounds(Rect bounds) {
        // Routed to the int overload so the path and child bounds update through either entry
        // point.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        dotDrawable.setColorFilter(cf);
        lineVPaint.setColorFilter(cf);
    }
}
