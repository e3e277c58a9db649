/*
 * Tiles the view with copies of one hexagon bitmap laid out on an axial hex grid. init loads the
 * bitmap from a styled attribute and derives the grid's hex size from the bitmap's height. onDraw
 * draws the center tile and then walks outward ring by ring, placing each tile through drawHex. It
 * stops at the first ring in which every tile falls outside the view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.drarino.tokui.ResourceIds;

public class HexGridTileView extends View {
    private static final double SQRT_3 = Math.sqrt(3);

    private static final double HEX_ROW_OFFSET_FACTOR = 1.5;


    private Paint           mPaint = new Paint();
    private Bitmap          mHexBitmap;
    /**
     * Hex radius in pixels, set to 0.53 × the bitmap height; for a 100px bitmap it is 53, so
     * neighbours within a row sit about 91.8px apart and rows sit 79.5px apart.
     */
    private double          mHexSize;

    /**
     * Axial steps along the six sides of a ring. Applying each one ring times, starting from (0,
     * ring), visits every tile of that ring and returns to the start; ring 1 visits (1,0), (1,-1),
     * (0,-1), (-1,0), (-1,1), (0,1).
     */
    private final int[][] mDeltas =  {
            {1, -1}, {0, -1}, {-1, 0}, {-1, 1}, {0, 1}, {1, 0}
    };

    public HexGridTileView(Context context) {
        super(context);
        init(null, 0);
    }

    public HexGridTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HexGridTileView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Converts axial (q, r) to a pixel center, shifting each row half a tile per r, and draws the
     * bitmap centered there unless its rectangle lies fully outside the view; the return value
     * tells onDraw whether the ring is still visible.
     */
    private boolean drawHex(Canvas canvas, int q, int r, float originX, float originY) {
        boolean result;
        float x = (float)(mHexSize * SQRT_3 * (q + (r / 2.0))) + originX;
        float y = (float)(mHexSize * HEX_ROW_OFFSET_FACTOR * r) + originY;

        int bitmapWidth = mHexBitmap.getWidth();
        int bitmapHeight = mHexBitmap.getHeight();
        float ax = x - bitmapWidth / 2;
        float ay = y - bitmapHeight / 2;

        int viewW = getWidth();
        int viewH = getHeight();
        if ((ax > viewW) || (ay > viewH) || (ax + bitmapWidth < 0) || (ay + bitmapHeight < 0)) {
            result = false;
        } else {
            canvas.drawBitmap(mHexBitmap, ax, ay, mPaint);
            result = true;
        }
        return result;
    }


    private void init(AttributeSet attrs, int defStyle) {
        setWillNotDraw(false);

        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleables.HexGridTileView, defStyle, 0);

        // Index 0: the hex bitmap resource
        if (attributes.hasValue(0)) {
            int resourceId = attributes.getResourceId(0, 0);
            // Without attribute index 0, mHexBitmap stays null and onDraw draws nothing.
            mHexBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            mHexSize = mHexBitmap.getHeight() * 0.53f;
        }

        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHexBitmap == null) {
            return;
        }

        float cx = getWidth() / 2;
        float cy = getHeight() / 2;

        canvas.drawBitmap(mHexBitmap, cx - mHexBitmap.getWidth() / 2, cy - mHexBitmap.getHeight() / 2, mPaint);
        // Starting as true lets ring 0 pass the loop test; after that, a ring keeps the loop going
        // only if drawHex placed at least one of its tiles.
        boolean oneOrMoreDrawn = true;
        for (int ring = 0; oneOrMoreDrawn; ring++) {
            oneOrMoreDrawn = (ring == 0);     //  Ring 0 draws nothing here; the center hex is drawn above
            int q = 0;
            int r = ring;
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < ring; j++) {
                    q += mDeltas[i][0];
                    r += mDeltas[i][1];
                    boolean drawn = drawHex(canvas, q, r, cx, cy);
                    oneOrMoreDrawn = drawn || oneOrMoreDrawn;
                }
            }
        }
    }
}
