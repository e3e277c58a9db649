/*
 * Arranges up to eight pre-inflated buttons on a circle and rotates the circle so the selected
 * button sits at START_ANGLE, straight below the centre in screen coordinates. onFinishInflate
 * creates all eight children hidden; addItem fills them in order and stores one listener per item,
 * and reset hides them again. A click or selectMenuItem marks the button selected, computes the
 * rotation, and either animates mAngle or jumps to it, calling layoutMenuItems to place children
 * by the cosine and sine of their angles. Measurement asks for room for the circle plus one item.
 */
package io.drarino.tokui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.kenmore.airconditioner.R;

import java.util.Vector;

public class RadialGaugeMenu extends ViewGroup {
    public static final int ITEM_COUNT_MAX = 8;
    private static final double START_ANGLE = Math.PI / 2;
    private static final int SELECT_ANIMATION_DURATION = 500;
    private ValueAnimator mAnimator;
    /**
     * Angle of item 0 in radians; item i sits at mAngle + i * 2π / mItemCount, and both the
     * animation and layout read it.
     */
    private double mAngle = START_ANGLE;
    private double mStartAngle;
    private double mDeltaAngle;
    private float mRadius;
    private float mRadiusScale = 1.0f;
    private View mSelectedItem;
    private int mSelectedItemIndex;
    private float mItemScale = 1.0f;
    private int mItemCount;
    private Vector<OnItemSelectedListener> mItemListeners = new Vector<OnItemSelectedListener>(ITEM_COUNT_MAX);
    /**
     * Centre override in pixels; a coordinate of 0 or below, including the initial -1, falls back
     * to the view's centre on that axis.
     */
    private Point mOffset = new Point(-1, -1);

    public RadialGaugeMenu(Context context) {
        super(context);
    }

    public RadialGaugeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadialGaugeMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int addItem(Drawable drawable, @StringRes int titleRes, OnItemSelectedListener listener) {
        return addItem(drawable, getResources().getString(titleRes), listener);
    }

    public int addItem(Drawable drawable, String title, OnItemSelectedListener listener) {
        int itemIndex = -1;
        // Only children created in onFinishInflate can be filled; once none is left, -1 is
        // returned and the listener is not stored.
        if (mItemCount < getChildCount()) {
            itemIndex = mItemCount;
            GaugeButton button = (GaugeButton) getChildAt(mItemCount);
            setItemDrawables(mItemCount, drawable);
            button.setText(title);
            button.setScaleX(mItemScale);
            button.setScaleY(mItemScale);
            button.setVisibility(View.VISIBLE);
            // Listeners are appended in fill order, so listener i belongs to child i, which lets
            // selectMenuItem look one up by index.
            mItemListeners.addElement(listener);
            ++mItemCount;
        }
        return itemIndex;
    }

    public int getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    private void layoutMenuItems() {
        int itemCount = mItemCount;
        double angle = mAngle;
        double radius = mRadius * mRadiusScale;
        // With 4 items the increment is π/2: starting at π/2, which is below the centre since y
        // grows downward, the items land below, left of, above and right of the centre.
        double angleIncrement = Math.PI * 2 / itemCount;
        int wn = getWidth();
        int hn = getHeight();
        int cxn = (mOffset.x > 0) ? mOffset.x : wn / 2;
        int cyn = (mOffset.y > 0) ? mOffset.y : hn / 2;
        for (int i = 0; i < itemCount; ++i) {
            View child = getChildAt(i);
            int wc = child.getMeasuredWidth();
            int hc = child.getMeasuredHeight();
            double dxc = Math.cos(angle) * radius;
            double dyc = Math.sin(angle) * radius;
            double xc = dxc + cxn - wc / 2;
            double yc = dyc + cyn - hc / 2;
            child.layout((int) xc, (int) yc, (int) xc + wc, (int) yc + hc);
            angle += angleIncrement;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // All slots are created up front and kept GONE, so addItem only reuses them and onMeasure
        // ignores the unused ones.
        for (int i = 0; i < ITEM_COUNT_MAX; ++i) {
            View child = inflater.inflate(R.layout.control_menu_item, this, false);
            child.setVisibility(View.GONE);
            child.setOnClickListener(new ItemOnClickListener(i));
            addView(child);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutMenuItems();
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

        // Room for the circle's diameter plus one item's height: items 40 px high with radius 100
        // and both scales 1 give 40 + 200 = 240.
        int size = (int) ((int) (maxHeight * mItemScale) + mRadius * mRadiusScale * 2);


        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wsuggested = MeasureSpec.getSize(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int hsuggested = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY keeps the parent's size, AT_MOST caps the wanted size at it, and UNSPECIFIED
        // takes the wanted size.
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

    public void reset() {
        mItemListeners.clear();
        for (int i = mItemCount - 1; i >= 0; --i) {
            GaugeButton button = (GaugeButton) getChildAt(i);
            button.setDrawable(null);
            button.setVisibility(View.GONE);
            button.setSelected(false);
        }
        mItemCount = 0;
        mSelectedItem = null;
        mSelectedItemIndex = 0;
        // Index 0 at START_ANGLE is the state the view starts in, so the next selection rotates
        // from there.
        mAngle = START_ANGLE;
    }

    public void selectMenuItem(int itemIndex, boolean animate) {
        if (itemIndex < getChildCount()) {
            View item = getChildAt(itemIndex);
            // Visible items are the ones addItem filled, so the index is below mItemCount and has
            // an entry in mItemListeners.
            if (item != null && item.getVisibility() == View.VISIBLE) {
                selectMenuItem(itemIndex, item, animate);
                // The listener runs even when the item was already selected, though in that case
                // no rotation happens.
                OnItemSelectedListener listener = mItemListeners.elementAt(itemIndex);
                if (listener != null) {
                    listener.onItemSelected();
                }
            }
        }
    }

    private void selectMenuItem(int itemIndex, View item, boolean animate) {
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
        }
        mSelectedItem = item;
        item.setSelected(true);
        if (mSelectedItemIndex != itemIndex) {
            double angleIncrement = Math.PI * 2 / mItemCount;
            // mAngle is rebuilt from the previous index rather than used as is, so a cancelled or
            // overshooting animation does not leave the new rotation starting from a stray angle;
            // indexes past half the count are expressed as a positive turn.
            if (mSelectedItemIndex <= mItemCount / 2) {
                mAngle = START_ANGLE - mSelectedItemIndex * angleIncrement;
            } else {
                mAngle = START_ANGLE + (mItemCount - mSelectedItemIndex) * angleIncrement;
            }

            double startAngle = mAngle - START_ANGLE;
            double stopAngle = -itemIndex * angleIncrement;
            mDeltaAngle = (stopAngle - startAngle);

            // A change larger than half a turn is rewritten so the ring turns the other way. For 4
            // items moving from 0 to 3: start 0, stop -3π/2, delta -3π/2; stop becomes π/2, then π
            // after adding START_ANGLE, so mDeltaAngle = π - π/2 = π/2 and item 3 ends at π +
            // 3π/2, which is below the centre.
            if (Math.abs(mDeltaAngle) > Math.PI) {
                if (mDeltaAngle > 0) {
                    stopAngle = -(Math.PI * 2 + stopAngle);
                } else {
                    stopAngle += Math.PI * 2;
                }
            }

            stopAngle += START_ANGLE;
            mDeltaAngle = stopAngle - mAngle;

            mStartAngle = mAngle;
            mSelectedItemIndex = itemIndex;

            if (animate) {
                // The animator is built once; its listener reads mStartAngle and mDeltaAngle on
                // every frame, so each restart uses the values just set, and the overshoot
                // interpolator swings past the target before settling.
                if (mAnimator == null) {
                    mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(SELECT_ANIMATION_DURATION);
                    mAnimator.setInterpolator(new OvershootInterpolator());
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            mAngle = mStartAngle + mDeltaAngle * animator.getAnimatedFraction();
                            layoutMenuItems();
                        }
                    });
                }
                mAnimator.cancel();
                mAnimator.start();
            } else {
                mAngle += mDeltaAngle;
                layoutMenuItems();
            }
        }
    }

    public void setItemDrawables(int itemIndex, Drawable drawable) {
        GaugeButton button;
        button = (GaugeButton) getChildAt(itemIndex);
        button.setDrawable(drawable);
    }

    public void setItemScale(float scale) {
        requestLayout();
    }

    public void setOffset(int x, int y) {
        mOffset.set(x, y);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
    }

    public void setRadiusScale(float scale) {
        mRadiusScale = scale;
        // Items are placed again at once without remeasuring, so the measured size keeps the
        // previous scale until the next measure pass.
        layoutMenuItems();
    }

    public interface OnItemSelectedListener {
        public void onItemSelected();
    }

    /**
     * Each slot's listener keeps the slot index fixed at inflation, so a click selects that item
     * with animation and runs its listener.
     */
    private class ItemOnClickListener implements OnClickListener {
        int mIndex;

        ItemOnClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View view) {
            selectMenuItem(mIndex, true);
        }
    }

}
