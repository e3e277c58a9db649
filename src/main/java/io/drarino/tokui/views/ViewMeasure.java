/*
 * Holds one measure pass's width and height specs and resolves a view's wanted size against them.
 * setModeAndSize stores the specs; updateWidthAndHeight then fills width and height.
 */
package io.drarino.tokui.views;

import android.view.View;

class ViewMeasure
{
    int widthMode;
    int widthSize;
    public int width;

    int heightMode;
    int heightSize;
    public int height;

    void setModeAndSize(int widthMeasureSpec, int heightMeasureSpec) {

        widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Example with a wanted width of 400: EXACTLY 300 gives 300, AT_MOST 300 gives 300, AT_MOST
     * 500 gives 400, and UNSPECIFIED gives 400.
     */
    void updateWidthAndHeight(int viewWidth, int viewHeight) {

        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(viewWidth, widthSize);
        } else {
            width = viewWidth;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(viewHeight, heightSize);
        } else {
            height = viewHeight;
        }
    }
}
