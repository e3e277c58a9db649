/*
 * Fills a hexagon with pointed top and bottom, centred in the bounds and with corners rounded by
 * 30 px. Its radius is half the bounds height. The path is cached: it is built on the first draw
 * and cleared whenever the bounds change.
 */
package io.drarino.tokui.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HexagonDrawable extends Drawable {
    private Path    path;
    private Paint   paint;

    public HexagonDrawable() {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(new CornerPathEffect(30f));
    }

    /**
     * Six vertices go round from the bottom point. Sides lie sqrt(3)/2 × radius from the centre: a
     * height of 200 gives radius 100 and a width of about 173, whatever the bounds width.
     */
    private Path buildPath() {
        Path path = this.path;
        Rect bounds = getBounds();
        float W = bounds.width();
        float H = bounds.height();
        float radius = H / 2f;
        float cx = bounds.left + W / 2f;
        float cy = bounds.top + H / 2f;
        float X = (float) (Math.sqrt(3) * radius / 2);

        path.reset();
        path.moveTo(cx, cy + radius);
        path.lineTo(cx - X, cy + (radius / 2));
        path.lineTo(cx - X, cy - (radius / 2));
        path.lineTo(cx, cy - radius);
        path.lineTo(cx + X, cy - (radius / 2));
        path.lineTo(cx + X, cy + (radius / 2));
        path.close();

        return path;
    }

    public void setFillColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        if (path.isEmpty()) {
            buildPath();
        }

        canvas.drawPath(path, paint);
    }

    @Override public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // path is rebuilt lazily in draw() for the new bounds
        path.reset();
    }
}
