/*
 * An ImageView whose measured size is its normal measurement times a scale factor. For example,
 * 100×50 at scale 1.5 becomes 150×75, with each side rounded to the nearest pixel. setScale stores
 * the factor and requests a layout so the next measure applies it.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float mScale = 1f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(Math.round(getMeasuredWidth()*mScale),Math.round(getMeasuredHeight()*mScale));
    }

    public void setScale(float scale) {
        mScale = scale;
        requestLayout();
    }
}
