/*
 * Draws a bitmap unscaled at the top-left of its bounds. The bitmap starts as one decoded from a
 * resource, optionally tinted, and is replaced when this drawable, used as a Picasso Target,
 * receives a loaded image. A successful load swaps the bitmap and calls refresh; the other Target
 * callbacks only log. The draw and size methods all handle a null bitmap.
 */
package io.drarino.tokui.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.drarino.sdk.utils.Analytics;

public class ImageDrawable extends HexDrawable implements Target {

    private Paint paint = new Paint();
    private Bitmap bitmap;

    public ImageDrawable(Context context, int resId) {
        this(context.getResources(), resId);
    }

    public ImageDrawable(Resources resources, int resId) {
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        bitmap = BitmapFactory.decodeResource(resources, resId);
    }

    public ImageDrawable(Resources resources, int resId, int colorResId) {
        this(resources, resId);
        // SRC_ATOP paints the colour only where the bitmap has coverage, keeping its alpha shape.
        // The Drawable overload taking a colour and mode routes to setColorFilter below, so the
        // filter ends up on paint.
        setColorFilter(ResourcesCompat.getColor(resources, colorResId, null), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Draws at any given point and ignores the bounds. draw calls it with the bounds' top-left,
     * and this class does not clip a bitmap that is larger than the bounds.
     */
    public void drawAt(Canvas canvas, float x, float y) {
        if ( bitmap != null ) {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    //-----------------------------------------------------------------------------
    // Drawable
    //-----------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        if ( bitmap != null ) {
            Rect bounds = getBounds();
            drawAt(canvas, bounds.left, bounds.top);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Intrinsic size follows the current bitmap and is 0 while there is none.
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    //-----------------------------------------------------------------------------
    // Target
    //-----------------------------------------------------------------------------

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load keeps whatever bitmap was already there.
        Analytics.d("ImageDrawable.onBitmapFailed");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Analytics.d("ImageDrawable.onBitmapLoaded: " + from.toString());
        // Replaces the resource bitmap, so intrinsic size and drawing follow the loaded image from
        // now on.
        this.bitmap = bitmap;
        refresh();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Analytics.d("ImageDrawable.onPrepareLoad");
    }
}
