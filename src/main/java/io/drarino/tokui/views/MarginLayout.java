/*
 * Stacks children vertically, one below the previous, placing each by its margins instead of by
 * gravity. onMeasure sums child heights plus top and bottom margins and takes the widest child
 * plus its side margins. It then fits both values against the parent's measure specs. onLayout
 * places the children in order using their measured sizes.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MarginLayout extends ViewGroup {

    public MarginLayout(Context context) {
        super(context);
    }

    public MarginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarginLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children without explicit params default to full width and content height.
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT,
                MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // y tracks where the next child's slot begins; each child sits at its left margin and the
        // layout's padding is not applied.
        int count  = getChildCount();
        float y = 0;

        // Traverse all children and layout them like in LinearLayout, but using margins
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left   = lp.leftMargin;
            int right  = left + width;
            int top    = (int) y + lp.topMargin;
            int bottom = top + height;
            child.layout(left, top, right, bottom);
            // For example, a child 40px high with topMargin 8 is placed at 8 to 48, and the next
            // slot begins at 48.
            y += height + lp.topMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure the height
        int height = 0;
        int width = 0;
        int count  = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            height += child.getMeasuredHeight();
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            height += lp.topMargin + lp.bottomMargin;
            // Width is the widest child including its side margins; for example, a 100px child
            // with margins 10 and 20 needs 130.
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);

        }

        // Based on the width and height mode/size, determine the final height and width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int finalWidth = 0;
        int finalHeight = 0;

        // Do the width first
        switch (widthMode) {
            // EXACTLY takes the parent's size, AT_MOST caps the content size at it, and the
            // default case (UNSPECIFIED) uses the content size. For example, content of 130 under
            // AT_MOST 120 yields 120.
            case MeasureSpec.EXACTLY:
                finalWidth = widthSize;
                break;

            case MeasureSpec.AT_MOST:
                finalWidth = Math.min(width, widthSize);
                break;

            default:
                finalWidth = width;
        }

        // Do the height next
        switch (heightMode) {
            // Height follows the same three rules as width, using the summed child heights.
            case MeasureSpec.EXACTLY:
                finalHeight = heightSize;
                break;

            case MeasureSpec.AT_MOST:
                finalHeight = Math.min(height, heightSize);
                break;

            default:
                finalHeight = height;
        }

        // Set the dimensions
        setMeasuredDimension(finalWidth, finalHeight);

    } // onMeasure

}
