/*
 * Places its non-GONE children evenly on a circle, starting straight above the centre and going
 * clockwise on screen. Each child is laid out at the view's top-left corner and then moved into
 * place by translation. The translation uses the centre stored in onSizeChanged and the radius
 * from the attribute or, when that is 0, half the width. The angle step is recomputed when a child
 * is added and on every layout. Subclasses can change each child's angle through
 * calculateChildAngle or its placement through setChildPosition.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import io.drarino.tokui.ResourceIds;

public class RadialLayout extends ViewGroup {
    private static final double START_ANGLE = -Math.PI / 2;
    private float mRadius;
    private double mAngle = START_ANGLE;
    private double mAngleIncrement;
    private float mChildOffsetX;
    private float mChildOffsetY;
    private final PointF mViewPos = new PointF();

    public RadialLayout(Context context) {
        super(context);
    }

    public RadialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public RadialLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private int getLayoutEligibleChildCount() {
        int childCount = getChildCount();
        int count = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                ++count;
            }
        }
        return count;
    }

    protected double calculateChildAngle(View child, int childIndex) {
        // childIndex counts only non-GONE children, so hidden children leave no gap: with 3
        // visible children the angles are -π/2, π/6 and 5π/6.
        return mAngle + mAngleIncrement * childIndex;
    }

    public float getAngleIncrement() {
        return (float) mAngleIncrement;
    }

    public float getRadius() {
        // A radius of 0, the default when the attribute is absent, means half the current width.
        return (mRadius != 0) ? mRadius : getWidth() / 2;
    }

    public float getStartAngle() {
        return (float) mAngle;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Recomputed here so visibility changes since the last add are counted; with no visible
        // child the division gives Infinity, but the loop then places nothing.
        mAngleIncrement = Math.PI * 2 / getLayoutEligibleChildCount();
        int visibleIndex = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                double angle = calculateChildAngle(child, visibleIndex++);
                // Every child is laid out at the origin, so its final position comes only from the
                // translation set next.
                child.layout(0, 0, childWidth, childHeight);
                setChildPosition(child, angle);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int childHeight = child.getMeasuredHeight();
                if (childHeight > maxHeight) {
                    maxHeight = childHeight;
                }
            }
        }

        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wsuggested = MeasureSpec.getSize(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int hsuggested = MeasureSpec.getSize(heightMeasureSpec);
        // Without an explicit radius this uses half the width the parent offered, which can differ
        // from getRadius, since getRadius uses the final width.
        float radius = (mRadius != 0) ? mRadius : wsuggested / 2;
        int size = (int) (maxHeight + radius * 2f);
        if (wmode != MeasureSpec.EXACTLY) {
            if (wmode == MeasureSpec.AT_MOST) {
                wsuggested = Math.min(size, wsuggested);
            } else {
                wsuggested = size;
            }
        }
        if (hmode != MeasureSpec.EXACTLY) {
            if (hmode == MeasureSpec.AT_MOST) {
                hsuggested = Math.min(size, hsuggested);
            } else {
                hsuggested = size;
            }
        }

        setMeasuredDimension(wsuggested, hsuggested);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        int ds = 0;
        TypedArray a = context.obtainStyledAttributes(
                attrs, ResourceIds.Styleables.RadialLayout, ds, ds);

        try {
            // Index 0 of the RadialLayout styleable array is read as a pixel size defaulting to 0,
            // and recycle runs in finally so the TypedArray is released even if reading fails.
            mRadius = a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    protected void setChildPosition(View child, double angle) {
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        float x = (float) Math.cos(angle) * getRadius();
        float y = (float) Math.sin(angle) * getRadius();
        // For a 300 x 300 view with radius 0 and a 40 x 40 child at -π/2: x = 0 + 150 - 20 = 130
        // and y = -150 + 150 - 20 = -20, which centres the child on the top of the circle.
        x = x + mChildOffsetX - childWidth / 2;
        y = y + mChildOffsetY - childHeight / 2;
        child.setTranslationX(x);
        child.setTranslationY(y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Translations use the size from the last size change; integer division drops half a pixel
        // on odd sizes.
        mChildOffsetX = w / 2;
        mChildOffsetY = h / 2;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Recomputed when a child is added and again on each layout; the count includes the new
        // child and skips GONE ones.
        mAngleIncrement = Math.PI * 2 / getLayoutEligibleChildCount();
    }

    @Keep
    public void setRadius(float radius) {
        // requestLayout triggers a new measure and layout, so both the size and the child
        // positions follow the new radius.
        mRadius = radius;
        requestLayout();
    }
}
