/*
 * Draws a group of ring segments, each a band of arc described by start and sweep angles, ring
 * width, inset and colours, painted in list order. Each segment caches its outline Path. draw
 * builds a path lazily when it is empty, and resetPaths empties every cached path whenever a
 * segment is added or the bounds change, so the next draw rebuilds all outlines against the
 * current bounds. addSegment only appends, so callers use sortSegments to reorder the list by each
 * segment's order field.
 */
package io.drarino.tokui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArcGroupDrawable extends Drawable {

    private ArrayList<ArcSegment> segments = new ArrayList<ArcSegment>(4);
    private Paint paint = new Paint();
    private Rect arcBounds = new Rect();
    private ArcOrderComparator orderComparator = new ArcOrderComparator();

    /**
     * Fields are read only when the path is built. Changing angles, widths or inset later has no
     * visible effect until resetPaths empties the cached path.
     */
    public static class ArcSegment {
        public float startAngle;
        public float sweepAngle;
        public float ringWidth = 10;
        public float strokeWidth = 1;
        public int fillColor = Color.TRANSPARENT;
        public int strokeColor = Color.TRANSPARENT;
        public int inset;
        public int order;
        private final Path path = new Path();
    }

    /**
     * Sorts by ascending order value. Since draw paints in list order, a segment with a higher
     * order ends up on top after sortSegments.
     */
    private static class ArcOrderComparator implements Comparator {

        public int compareOrder(ArcSegment segment1, ArcSegment segment2) {
            return Integer.compare(segment1.order, segment2.order);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareOrder((ArcSegment)lhs, (ArcSegment)rhs);
        }
    }

    public ArcGroupDrawable() {
        paint.setAntiAlias(true);
    }

    private void buildArcPath(ArcSegment arc) {
        copyBounds(arcBounds);
        // The bounds shrink by half the stroke plus the segment inset, rounded, so the stroke
        // stays inside them. For example, strokeWidth 1 and inset 0 give 0.5, which rounds to 1 px
        // per side. A 100 px square then leaves 98 px, an outer radius of 49 and, with ringWidth
        // 10, an inner radius of 39.
        float inset = arc.strokeWidth / 2 + arc.inset;
        arcBounds.inset(Math.round(inset), Math.round(inset));

        float cx = arcBounds.centerX();
        float cy = arcBounds.centerY();
        float outerR = arcBounds.width() / 2;
        float innerR = outerR - arc.ringWidth;

        // Angles follow the Canvas convention of degrees clockwise from the positive x axis. The
        // start point lies on the outer circle, and the end point on the inner circle is where the
        // reversed inner arc begins.
        double outerAngleRadians = Math.toRadians(arc.startAngle);
        float outerStartX = (float)(cx + outerR * Math.cos(outerAngleRadians));
        float outerStartY = (float)(cy + outerR * Math.sin(outerAngleRadians));

        double innerAngleRadians = Math.toRadians(arc.startAngle + arc.sweepAngle);
        float innerEndX = (float)(cx + innerR * Math.cos(innerAngleRadians));
        float innerEndY = (float)(cy + innerR * Math.sin(innerAngleRadians));

        RectF rectF = new RectF(arcBounds);
        final Path path = arc.path;
        path.moveTo(outerStartX, outerStartY);
        // The outline runs along the outer arc forward, takes a straight edge inward, traces the
        // inner arc backwards over the same angles in the rect shrunk by the ring width, and close
        // adds the second straight edge.
        path.arcTo(rectF, arc.startAngle, arc.sweepAngle);
        path.lineTo(innerEndX, innerEndY);
        rectF.inset(Math.round(arc.ringWidth), Math.round(arc.ringWidth));
        path.arcTo(rectF, arc.startAngle + arc.sweepAngle, -arc.sweepAngle);
        path.close();
    }

    public void resetPaths() {
        for ( ArcSegment arc : segments ) {
            arc.path.reset();
        }
    }

    /**
     * Adding a segment empties every cached path, not just the new one.
     */
    public void addSegment(ArcSegment arc) {
        segments.add(arc);
        resetPaths();
    }

    public void sortSegments() {
        Collections.sort(segments, orderComparator);
    }

    //-----------------------------------------------------------------------------
    // Drawable
    //-----------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        for ( ArcSegment arc : segments ) {
            if ( arc.path.isEmpty() ) {
                buildArcPath(arc);
            }

            // Fill and stroke are separate passes, and a TRANSPARENT colour skips its pass, so a
            // segment with both colours transparent draws nothing.
            if ( arc.fillColor != Color.TRANSPARENT ) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(arc.fillColor);
                canvas.drawPath(arc.path, paint);
            }

            if ( arc.strokeColor != Color.TRANSPARENT ) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(arc.strokeColor);
                paint.setStrokeWidth(arc.strokeWidth);
                canvas.drawPath(arc.path, paint);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        resetPaths();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
