/*
 * Shows a HexagonDrawable stretched over the whole view: its bounds are reset on each size change,
 * and setColor sets its fill color.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import io.drarino.tokui.drawables.HexagonDrawable;

public class HexDrawableView extends View {

    HexagonDrawable         mDrawable;

    public HexDrawableView(Context context) {
        super(context);
        init(context);
    }

    public HexDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HexDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so onDraw, onSizeChanged and setColor never see a null
     * drawable.
     */
    private void init(Context context) {
        mDrawable = new HexagonDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds track the view's full size, so after each resize the hexagon spans 0,0 to
        // w,h.
        mDrawable.setBounds(0, 0, w, h);
    }

    public void setColor(int color) {
        mDrawable.setFillColor(color);
    }
}
