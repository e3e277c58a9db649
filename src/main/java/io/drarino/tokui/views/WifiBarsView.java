package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import io.drarino.tokui.presenters.WifiBarsPresenter;
import io.drarino.tokui.util.ThemeColors;

/**
 * Wi-Fi signal strength as three bars of rising height, bottom-aligned, the lit ones drawn in the
 * area's primary foreground and the rest in its secondary foreground. setRSSI takes a signal
 * level and lets WifiBarsPresenter turn it into a bar count.
 */
public class WifiBarsView extends View implements ColorAreaAdaptable {

    public static final int MAX_BARS = 3;

    /**
     * Gap between bars as a fraction of one bar's width.
     */
    private static final float GAP_FRACTION = 0.5f;

    private final WifiBarsPresenter presenter = new WifiBarsPresenter(this);
    private final Paint litPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unlitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    private ThemeColors.ColorArea colorArea;
    private int bars;

    public WifiBarsView(Context context) {
        super(context);
        init(null);
    }

    public WifiBarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public WifiBarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        litPaint.setStyle(Paint.Style.FILL);
        unlitPaint.setStyle(Paint.Style.FILL);
        applyColors(ThemeColors.readAreaOr(getContext(), attrs, ThemeColors.ColorArea.primary));
    }

    private void applyColors(ThemeColors.ColorArea area) {
        colorArea = area;
        litPaint.setColor(ThemeColors.resolveColor(getContext(), area, ThemeColors.ColorRole.foreground_01));
        unlitPaint.setColor(ThemeColors.resolveColor(getContext(), area, ThemeColors.ColorRole.foreground_02));
        invalidate();
    }

    /**
     * Shows the signal level reported for a network or a device.
     */
    public void setRSSI(int rssi) {
        presenter.updateBars(rssi);
    }

    /**
     * Number of lit bars, clamped to 0..MAX_BARS.
     */
    public void setBars(int bars) {
        int clamped = Math.max(0, Math.min(MAX_BARS, bars));
        if (clamped != this.bars) {
            this.bars = clamped;
            invalidate();
        }
    }

    public int getBars() {
        return bars;
    }

    @Override
    public boolean setColorArea(ThemeColors.ColorArea colorArea) {
        if (colorArea != null && colorArea != this.colorArea) {
            applyColors(colorArea);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without layout constraints the bars take 24 x 24 dp.
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = bottom - getPaddingTop();
        if (width <= 0 || height <= 0) {
            return;
        }

        // MAX_BARS bars and MAX_BARS - 1 gaps share the width.
        float barWidth = width / (MAX_BARS + (MAX_BARS - 1) * GAP_FRACTION);
        float gap = barWidth * GAP_FRACTION;
        float radius = barWidth / 4;

        for (int i = 0; i < MAX_BARS; i++) {
            float barHeight = height * (i + 1) / MAX_BARS;
            float x = left + i * (barWidth + gap);
            bar.set(x, bottom - barHeight, x + barWidth, bottom);
            canvas.drawRoundRect(bar, radius, radius, i < bars ? litPaint : unlitPaint);
        }
    }
}
