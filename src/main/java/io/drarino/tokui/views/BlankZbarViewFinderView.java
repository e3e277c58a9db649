/*
 * Gives the scanner a framing rectangle without drawing any overlay. The rectangle is recomputed
 * on each size change and on setupViewFinder, sized from the screen orientation and centered in
 * the view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.IViewFinder;

public class BlankZbarViewFinderView extends View implements IViewFinder {
    private Rect mFramingRect;

    public BlankZbarViewFinderView(Context context) {
        super(context);
    }

    public BlankZbarViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Rect getFramingRect() {
        return mFramingRect;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
        updateFramingRect();
    }

    @Override
    public void setupViewFinder() {
        updateFramingRect();
        invalidate();
    }

    public synchronized void updateFramingRect() {
        Point viewResolution = new Point(getWidth(), getHeight());
        int width;
        int height;

        int orientation = DisplayUtils.getScreenOrientation(getContext());

        // Landscape example on a 1920x1080 view: height 675, width 945, left 487, top 202.
        // Portrait example on a 1080x1920 view: width 810, height 607, left 135, top 656.
        if(orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            height = (int)(getHeight() * 0.625F);
            width = (int)(height * 1.4F);
        } else {
            width = (int)(getWidth() * 0.75F);
            height = (int)(width * 0.75F);
        }

        // A side that exceeds the view falls back to the view's size minus 50 pixels.
        if(width > getWidth()) {
            width = getWidth() - 50;
        }

        if(height > getHeight()) {
            height = getHeight() - 50;
        }

        int leftOffset = (viewResolution.x - width) / 2;
        int topOffset = (viewResolution.y - height) / 2;
        mFramingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }
}
