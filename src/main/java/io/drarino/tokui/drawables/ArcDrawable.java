/*
 * Draws one or more ring segments inside its bounds, each described by an ArcSpec, in insertion
 * order so later segments cover earlier ones. One Paint and reused RectF and PointF objects serve
 * every segment, so draw allocates nothing, and the paint's style, width and color are reset for
 * each segment.
 */
package io.drarino.tokui.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ArcDrawable extends Drawable {
    public enum ArcCap {
        NONE,
        CIRCLE,
    }

    public static class ArcSpec {
        public float startAngle;    // degrees
        public float sweepAngle;    // degrees
        public float strokeWidth;   // pixels
        /**
         * Zero means no own color: draw then uses the fill color instead, so fully transparent
         * black cannot be chosen per segment.
         */
        public int   color;         // color (Color.BLACK, or 0xff000000)
        /**
         * Added to half the stroke width when shrinking the bounds; e.g. bounds 100 wide, stroke
         * 10 and inset 5 give an arc rectangle 80 wide whose stroke outer edge sits 5 pixels
         * inside the bounds.
         */
        public float inset;         // pixels, relative to bounds of draw space

        public ArcSpec() { }

        public ArcSpec(float startAngle, float sweepAngle, float strokeWidth, float inset) {
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
            this.strokeWidth = strokeWidth;
            this.inset = inset;
        }
    }

    private int fillColor;
    private final Paint paint = new Paint();
    private ArcCap cap = ArcCap.NONE;
    private final RectF arcBounds = new RectF();
    private final PointF startPoint = new PointF();
    private final PointF endPoint = new PointF();

    private ArrayList<ArcSpec> segments = new ArrayList<>(3);

    public ArcDrawable() {
        paint.setAntiAlias(true);
    }

    public ArcDrawable addArc(ArcSpec spec) {
        segments.add(spec);
        return this;
    }

    public void clearArcs() {
        segments.clear();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        paint.setColor(fillColor);
    }

    public void setCap(ArcCap cap) {
        this.cap = cap;
    }

    /**
     * Cap centers lie on the stroke's center line; angles follow Canvas, so 0 degrees is at three
     * o'clock and positive sweeps run clockwise, e.g. startAngle 90 with radius 40 around (50, 50)
     * gives (50, 90).
     */
    private void drawCap(Canvas c, ArcSpec spec, RectF arc) {
        PointF startPoint = this.startPoint;
        PointF endPoint = this.endPoint;
        double radius = arc.width() / 2;

        double radians = Math.toRadians(spec.startAngle);
        startPoint.x = (float) (radius * Math.cos(radians)) + arc.centerX();
        startPoint.y = (float) (radius * Math.sin(radians)) + arc.centerY();

        radians = Math.toRadians(spec.startAngle + spec.sweepAngle);
        endPoint.x = (float) (radius * Math.cos(radians)) + arc.centerX();
        endPoint.y = (float) (radius * Math.sin(radians)) + arc.centerY();
        
        switch (cap) {
            case NONE:
                break;

            case CIRCLE: {
                // Cap radius is 1.1 times the stroke width, so each dot is 2.2 strokes across and
                // stands out past both edges of the ring.
                float r = spec.strokeWidth * 1.1f;
                paint.setStyle(Paint.Style.FILL);
                c.drawCircle(startPoint.x, startPoint.y, r, paint);
                if (spec.sweepAngle != 0) {
                    c.drawCircle(endPoint.x, endPoint.y, r, paint);
                }

                break;
            }
        }
    }

    @Override
    public void draw(Canvas c) {
        Rect bounds = getBounds();
        RectF arc = arcBounds;
        for (ArcSpec spec : segments) {
            // Reset on every pass because drawCap leaves the paint in FILL style.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(spec.strokeWidth);
            paint.setColor( (spec.color != 0) ? spec.color : fillColor);

            arc.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            arc.inset(spec.strokeWidth/2 + spec.inset, spec.strokeWidth/2 + spec.inset);
            // A zero sweep draws no stroke, but the start cap can still show as a single dot.
            if (spec.sweepAngle != 0) {
                c.drawArc(arc, spec.startAngle, spec.sweepAngle, false, paint);
            }
            if (cap != ArcCap.NONE) {
                drawCap(c, spec, arc);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
