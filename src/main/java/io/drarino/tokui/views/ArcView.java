/*
 * Hosts an ArcDrawable that does all the drawing. addArc, clearArcs and setCap forward to the
 * drawable and then invalidate, so each change appears on the next draw. onSizeChanged sets the
 * drawable's bounds to the view's full size, and onDraw has it paint onto the view's canvas.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import io.drarino.tokui.drawables.ArcDrawable;

public class ArcView extends View {

    private final ArcDrawable mArcDrawable = new ArcDrawable();

    public ArcView(Context context) {
        super(context);
        init(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
    }

    public void addArc(ArcDrawable.ArcSpec spec) {
        mArcDrawable.addArc(spec);
        invalidate();
    }

    public void clearArcs() {
        mArcDrawable.clearArcs();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mArcDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);

        mArcDrawable.setBounds(0, 0, width, height);
    }

    public void setCap(ArcDrawable.ArcCap cap) {
        mArcDrawable.setCap(cap);
        invalidate();
    }
}
