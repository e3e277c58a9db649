/*
 * Draws a 24-hour dial face. The left half is painted in the title-bar colour and the right half
 * in the secondary background. Hour labels 12 sit at top and bottom and 6 at left and right, the
 * two names from AmPmSymbols sit beside the 12s, and tick marks fill the other hour positions.
 * Colours, sizes and unit tick directions are computed once in the constructor. draw lays them out
 * against the current bounds with one shared Paint, resetting its colour, size and alignment
 * before each group, and alpha is applied through applyColor rather than set on the Paint
 * directly.
 */
package io.drarino.tokui.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.util.AmPmSymbols;
import io.drarino.tokui.util.DisplayUtils2;
import io.drarino.tokui.util.FontLoader;

public class ClockFaceDrawable extends Drawable {

    private final Paint textPaint = new Paint();
    private final int titleBarColor;
    private final int secondaryBackgroundColor;
    private final int primaryTextColor;
    private final int secondaryTextColor;
    private final String firstDayName;
    private final String secondDayName;
    private final float hourTextSize;
    private final float labelTextSize;
    /**
     * Measured from the top label at hourTextSize and reused for the smaller names too, so each
     * name shares the baseline of the 12 beside it. For example, a 17 px ascent puts the top
     * baseline 17 px below the inset face top.
     */
    private final int textAscent;
    /**
     * The names start just right of the centred 12: half its measured width plus 2 dp.
     */
    private final float dayNameOffsetX;
    private final float tickInset;
    private final float tickLength;
    /**
     * Unit direction vectors for 24 positions at 15-degree steps. An entry stays null where a
     * label sits.
     */
    private final PointF[] tickPoints = new PointF[24];

    private final String twelveTop = "12";
    private final String twelveBottom = "12";
    private final String sixLeft = "6";
    private final String sixRight = "6";

    private RectF faceBounds = new RectF();
    private int drawAlpha = 255;

    public ClockFaceDrawable(Context context) {
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontLoader.getRegularTypeface(context.getResources()));

        titleBarColor = ContextCompat.getColor(context, R.color.colors_title_bar_background);
        secondaryBackgroundColor = ContextCompat.getColor(context, R.color.colors_secondary_background);
        primaryTextColor = ContextCompat.getColor(context, R.color.colors_secondary_foreground_01);
        secondaryTextColor = ContextCompat.getColor(context, R.color.colors_secondary_foreground_01);

        String[] amPmNames = AmPmSymbols.getAmPmStrings2();
        firstDayName = amPmNames[0].toLowerCase();
        secondDayName = amPmNames[1].toLowerCase();

        hourTextSize = DisplayUtils2.dpToPx(24f, context);
        labelTextSize = DisplayUtils2.dpToPx(12f, context);

        textPaint.setTextSize(hourTextSize);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(twelveTop, 0, twelveTop.length(), textBounds);
        textAscent = -textBounds.top;
        dayNameOffsetX = textBounds.width()/2.0f + DisplayUtils2.dpToPx(2, context);

        tickInset = DisplayUtils2.dpToPx(3f, context);
        tickLength = DisplayUtils2.dpToPx(10f, context);

        // tick marks every hour, skipping the labelled 12 and 6 positions
        for ( int i=0, len=tickPoints.length; i<len; ++i ) {
            // i%6==0 picks i = 0, 6, 12 and 18, that is 0, 90, 180 and 270 degrees. In Canvas
            // angles these are the right, bottom, left and top positions, where the 6 and 12
            // labels go, which leaves 20 ticks.
            if ( (i%6) != 0 ) {
                double rad = i * (Math.PI/12);
                tickPoints[i] = new PointF((float)Math.cos(rad), (float)Math.sin(rad));
            }
        }
    }

    //-----------------------------------------------------------------------------
    // Drawable
    //-----------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();
        faceBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);

        applyColor(titleBarColor);
        // Canvas angles run clockwise from 3 o'clock. Start 90 with sweep 180 covers the left
        // half, start 270 with sweep 180 covers the right half, and useCenter fills each one as a
        // half disc.
        canvas.drawArc(faceBounds, 90, 180, true, textPaint);
        applyColor(secondaryBackgroundColor);
        canvas.drawArc(faceBounds, 270, 180, true, textPaint);

        applyColor(primaryTextColor);
        textPaint.setTextSize(hourTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // faceBounds is rebuilt from getBounds on each draw, so this inset does not accumulate;
        // all labels and ticks sit inside it.
        faceBounds.inset(tickInset, tickInset);
        canvas.drawText(twelveTop, faceBounds.centerX(), faceBounds.top + textAscent, textPaint);
        canvas.drawText(twelveBottom, faceBounds.centerX(), faceBounds.bottom, textPaint);

        textPaint.setTextAlign(Paint.Align.LEFT);
        // Adding half the ascent centres the 6 digits vertically on the horizontal mid-line.
        canvas.drawText(sixLeft, faceBounds.left, faceBounds.centerY() + textAscent/2, textPaint);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(sixRight, faceBounds.right, faceBounds.centerY() + textAscent/2, textPaint);

        textPaint.setTextSize(labelTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(firstDayName, faceBounds.centerX() + dayNameOffsetX, faceBounds.top + textAscent, textPaint);
        canvas.drawText(secondDayName, faceBounds.centerX() + dayNameOffsetX, faceBounds.bottom, textPaint);

        // Ticks are drawn around the face centre, and the translation is undone afterwards. Each
        // tick runs along its unit vector from the radius minus tickLength out to the inset
        // radius.
        canvas.translate(faceBounds.centerX(), faceBounds.centerY());
        float radius = faceBounds.width()/2;
        float innerRadius = radius - tickLength;
        for ( PointF pt : tickPoints ) {
            if ( pt != null ) {
                canvas.drawLine(pt.x * innerRadius, pt.y * innerRadius, pt.x * radius, pt.y * radius, textPaint);
            }
        }
        canvas.translate(-faceBounds.centerX(), -faceBounds.centerY());
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        drawAlpha = alpha;
    }

    /**
     * Scales the colour's own alpha by drawAlpha. For example, an opaque colour with setAlpha(128)
     * gives 255*128/255 = 128. Text and ticks drawn later keep the alpha set by the last
     * applyColor call.
     */
    private void applyColor(int color) {
        textPaint.setColor(color);
        textPaint.setAlpha(Color.alpha(color) * drawAlpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }
}
