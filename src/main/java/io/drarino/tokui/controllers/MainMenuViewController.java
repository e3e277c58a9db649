/*
 * Runs a pop-up menu whose items exist twice, once in a radial layout and once in a linear column,
 * with the layout mode choosing which group is visible and which animations run. createView must
 * run first, since most public methods dereference the bound views; addMenuItem then creates both
 * copies of each item, tagged with the caller's id. showMenu and dismiss animate the current group
 * and fade the backdrop, and hideMenu finally makes the whole menu invisible and clears the
 * selection. Clicking an item selects it and publishes its id through selectionEvents, while
 * clicking the container dismisses the menu.
 */
package io.drarino.tokui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;

import rx.subjects.PublishSubject;

import io.drarino.tokui.drawables.ImageDrawable;
import io.drarino.tokui.views.GaugeButton;
import io.drarino.tokui.views.HexView;
import io.drarino.tokui.views.RadialLayout;

import java.lang.ref.WeakReference;

public class MainMenuViewController extends LazyViewController {
    public enum LayoutMode {
        RADIAL,
        LINEAR
    };

    private final int layoutResId;

    @Bind(R.id.menu_background) View mMenuBackground;
    @Bind(R.id.menu_item_radial_layout) RadialLayout mMenuRadialLayout;
    @Bind(R.id.menu_item_linear_layout) LinearLayout mMenuLinearLayout;
    @Bind(R.id.nexus_image_radial) HexView mNexusHexRadial;
    @Bind(R.id.nexus_image_linear) HexView mNexusHexLinear;
    @Bind(R.id.menu_container) View mMenuContainer;
    /**
     * Three density-independent pixels in device pixels, for example 6 px at density 2; used as
     * the bottom margin of each linear item.
     */
    private final float spacingPx;
    private View selectedItem;
    /**
     * Emits the tag id of each clicked item; a PublishSubject hands each value only to subscribers
     * present at that moment.
     */
    private PublishSubject<Integer> selectionSubject = PublishSubject.create();
    private float radialRadius;
    private ViewGroup menuView;
    private ViewGroup currentMenuLayout;
    /**
     * Ends the radial hide by hiding the whole menu. Android also calls onAnimationEnd after a
     * cancel, so when showMenu cancels a running hide, hideMenu runs before showMenu makes the
     * menu visible again.
     */
    Animator.AnimatorListener hideEndListener = new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
        }

        @Override public void onAnimationEnd(Animator animation) {
            hideMenu();
        }

        @Override public void onAnimationCancel(Animator animation) {
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }
    };
    private TimeInterpolator overshootInterpolator = new OvershootInterpolator();
    private TimeInterpolator anticipateInterpolator = new AnticipateInterpolator();
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Kept so that a later show or hide can remove the pending end-of-hide callback before it
     * fires.
     */
    private Runnable pendingLinearHide;
    private ItemClickListener itemClickListener = new ItemClickListener();
    private LayoutMode layoutMode = LayoutMode.RADIAL;
    private View.OnClickListener containerClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            dismiss(false);
        }
    };

    public MainMenuViewController(ViewGroup container, int layoutResId) {
        super(container);
        this.layoutResId = layoutResId;
        this.spacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, container.getResources()
            .getDisplayMetrics());
    }

    /**
     * Inflates with the current layout as parent only for its layout params, without attaching.
     * The integer tag is what hideItem and showItem search for and what the click listener casts
     * back to Integer. The cast to GaugeButton needs the item layout's root to be one.
     */
    private GaugeButton createMenuItem(int id, int titleId, int drawableId,
                                       GaugeButton.Orientation orientation) {
        Context context = mMenuBackground.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View result = inflater.inflate(
            R.layout.menuitem_main, currentMenuLayout, false);
        result.setTag(id);
        result.setOnClickListener(itemClickListener);

        final GaugeButton menuButton = (GaugeButton) result;
        menuButton.setText(context.getString(titleId));
        menuButton.setNormalColorFilter(null);
        menuButton.setSelectedColorFilter(null);
        menuButton.setDrawable(new ImageDrawable(context, drawableId));
        menuButton.setNormalTextColor(Color.WHITE);
        menuButton.setSelectedTextColor(Color.WHITE);
        menuButton.setOrientation(orientation);

        return menuButton;
    }

    /**
     * Cancels a running show first. An immediate dismiss hides at once. Otherwise a hide starts
     * only when none is running, so repeated taps do not restart it, and the backdrop fades out
     * over 300 ms while the radial listener or the posted linear runnable calls hideMenu at the
     * end.
     */
    public void dismiss(boolean immediate) {
        if (showAnimator != null) {
            showAnimator.cancel();
        }

        if (immediate) {
            hideMenu();
        } else {
            if (hideAnimator == null || !hideAnimator.isRunning()) {

                switch (layoutMode) {
                    case RADIAL:
                        hideRadialMenu();
                        break;

                    case LINEAR:
                        hideLinearMenu();
                        break;
                }

                mMenuBackground.animate().setDuration(300).alpha(0);
            }
        }
    }

    /**
     * Clearing selectedItem means the next click selects its item without deselecting any other.
     */
    private void hideMenu() {
        menuView.setVisibility(View.INVISIBLE);
        if (selectedItem != null) {
            selectedItem.setSelected(false);
            selectedItem = null;
        }
    }

    @Override protected View createView(Context context, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(layoutResId, container, false);
        ButterKnife.bind(this, v);

        menuView = (ViewGroup) v;
        // The radial group starts as current, matching the RADIAL default of layoutMode.
        currentMenuLayout = mMenuRadialLayout;
        if (mMenuRadialLayout != null) {
            mMenuRadialLayout.setVisibility(View.VISIBLE);
        }
        mMenuLinearLayout.setVisibility(View.INVISIBLE);

        // Both nexus views share one drawable, and only when the layout has both.
        if (mNexusHexRadial != null && mNexusHexLinear != null) {
            ImageDrawable nexusDrawable = new ImageDrawable(getContext(), R.drawable.nexus_menu_selected);
            mNexusHexRadial.setHexDrawable(nexusDrawable);
            mNexusHexLinear.setHexDrawable(nexusDrawable);
        }

        // The radius is two and a half hex sizes, for example 100 px for a 40 px hex;
        // showRadialMenu animates up to it and hideRadialMenu down from it.
        radialRadius = HexView.getHexSize(getContext().getResources()) * 2.5f;
        if (mMenuRadialLayout != null) {
            mMenuRadialLayout.setRadius(radialRadius);
        }
        mMenuContainer.setOnClickListener(containerClickListener);

        return v;
    }

    /**
     * Searches only the current layout, so the item's copy in the other layout keeps its state,
     * and unknown ids are ignored. Disabling matters as much as GONE: the show methods make only
     * enabled children visible, so a hidden item stays hidden across showMenu.
     */
    public void hideItem(int id) {
        final View menuItemView = currentMenuLayout != null ? currentMenuLayout.findViewWithTag(id) : null;
        if (menuItemView != null) {
            menuItemView.setVisibility(View.GONE);
            menuItemView.setEnabled(false);
        }
    }

    public void showItem(int id) {
        final View menuItemView = currentMenuLayout != null ? currentMenuLayout.findViewWithTag(id) : null;
        if (menuItemView != null) {
            menuItemView.setVisibility(View.VISIBLE);
            menuItemView.setEnabled(true);
        }
    }

    /**
     * Each id gets a vertical copy in the radial layout, when there is one, and a horizontal copy
     * in the linear layout. The linear left margin puts the button's centre one hex size from the
     * left edge. With a 40.4 px hex and a 30 px button, the margin is 40 - 15 = 25 px.
     */
    public void addMenuItem(int id, int titleId, int drawableId) {
        GaugeButton radialItem =
            createMenuItem(id, titleId, drawableId, GaugeButton.Orientation.VERTICAL);
        if (mMenuRadialLayout != null) {
            mMenuRadialLayout.addView(radialItem);
        }

        GaugeButton linearItem =
            createMenuItem(id, titleId, drawableId, GaugeButton.Orientation.HORIZONTAL);
        float hexSize = HexView.getHexSize(getContext().getResources());
        int menuItemSize = linearItem.getButtonSize();
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Math.round(hexSize) - menuItemSize / 2, 0, 0, (int) spacingPx);
        linearItem.setLayoutParams(layoutParams);
        mMenuLinearLayout.addView(linearItem);
    }

    /**
     * Only swaps visibility and the target of hideItem and showItem, with no animation. The next
     * showMenu or dismiss uses the new mode.
     */
    public void setLayoutMode(LayoutMode mode) {
        layoutMode = mode;

        switch (layoutMode) {
            case RADIAL:
                currentMenuLayout = mMenuRadialLayout;
                if (mMenuRadialLayout != null) {
                    mMenuRadialLayout.setVisibility(View.VISIBLE);
                }
                mMenuLinearLayout.setVisibility(View.INVISIBLE);
                if (mNexusHexRadial != null) {
                    mNexusHexRadial.setVisibility(View.VISIBLE);
                }
                if (mNexusHexLinear != null) {
                    mNexusHexLinear.setVisibility(View.INVISIBLE);
                }
                break;

            case LINEAR:
                currentMenuLayout = mMenuLinearLayout;
                if (mMenuRadialLayout != null) {
                    mMenuRadialLayout.setVisibility(View.INVISIBLE);
                }
                mMenuLinearLayout.setVisibility(View.VISIBLE);
                if (mNexusHexRadial != null) {
                    mNexusHexRadial.setVisibility(View.INVISIBLE);
                }
                if (mNexusHexLinear != null) {
                    mNexusHexLinear.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Child 0 is skipped. Each enabled child is moved so its vertical centre sits on the linear
     * nexus centre, or on the parent's top edge when there is no nexus. It then slides back over i
     * times 100 ms, so farther items take longer. For example, a nexus at top 0 with height 100
     * gives 50, and a child at top 200 with height 60 starts at 50 - 200 - 30 = -180.
     */
    private void showLinearMenu() {
        float nexusThreeQuarterHeight = (mNexusHexLinear != null) ?
            mNexusHexLinear.getTop() + mNexusHexLinear.getHeight() / 2 :
            0;

        int childCount = mMenuLinearLayout.getChildCount();
        for (int i = 1; i < childCount; i++) { // Skip the first child
            View childView = mMenuLinearLayout.getChildAt(i);
            if (childView.isEnabled()) {
                childView.setVisibility(View.VISIBLE);

                childView.setTranslationY(
                    nexusThreeQuarterHeight - childView.getTop() - childView.getHeight() / 2);
                childView.animate().setDuration(i * 100)
                    .setInterpolator(overshootInterpolator).translationY(0);
            }
        }
    }

    /**
     * Runs the show slide in reverse with an anticipate curve, on disabled children too. Each
     * child turns invisible when its own slide ends.
     */
    private void hideLinearMenu() {
        float nexusThreeQuarterHeight = (mNexusHexLinear != null) ?
            mNexusHexLinear.getTop() + mNexusHexLinear.getHeight() / 2 :
            0;

        int childCount = mMenuLinearLayout.getChildCount();
        for (int i = 1; i < childCount; i++) {
            View childView = mMenuLinearLayout.getChildAt(i);
            childView.animate().setDuration(i * 100)
                .setInterpolator(anticipateInterpolator)
                .translationY(nexusThreeQuarterHeight - childView.getTop() - childView.getHeight() / 2)
                .withEndAction(new WeakHideRunnable(childView));
        }

        mMenuLinearLayout.removeCallbacks(pendingLinearHide);
        pendingLinearHide = new Runnable() {
            @Override public void run() {
                hideMenu();
            }
        };
        // The last child has index count minus 1 and so the longest slide. With four children the
        // slides last 100, 200 and 300 ms, and hideMenu runs at 300 ms.
        mMenuLinearLayout.postDelayed(pendingLinearHide, (mMenuLinearLayout.getChildCount() - 1) * 100);
    }

    @Override protected void onShown() {
    }

    @Override protected void attachView() {
        container.addView(view);
    }

    /**
     * Without a radial layout the menu is hidden instead. The "radius" property is animated
     * through the layout's setRadius, from 0.1 up to radialRadius in 300 ms with overshoot.
     */
    private void showRadialMenu() {
        if (mMenuRadialLayout == null) {
            hideMenu();
            return;
        }

        showAnimator = ObjectAnimator.ofFloat(mMenuRadialLayout, "radius", 0.1f, radialRadius);
        showAnimator.setInterpolator(new OvershootInterpolator());
        showAnimator.setDuration(300);
        showAnimator.start();

        int childCount = mMenuRadialLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = mMenuRadialLayout.getChildAt(i);
            if (childView.isEnabled()) {
                childView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideRadialMenu() {
        hideAnimator = ObjectAnimator.ofFloat(mMenuRadialLayout, "radius", radialRadius, 0.0f);
        hideAnimator.setInterpolator(new AnticipateInterpolator());
        hideAnimator.setDuration(300);
        hideAnimator.addListener(hideEndListener);
        hideAnimator.start();
    }

    @Override protected void onHidden() {

    }

    public boolean isMenuVisible() {
        return menuView.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels any hide and its pending linear callback first. A show animation still running is
     * not restarted, but the menu view is made visible in every case. The backdrop fades from 0 to
     * 0.9 alpha over 300 ms.
     */
    public void showMenu() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        mMenuLinearLayout.removeCallbacks(pendingLinearHide);

        if (showAnimator == null || !showAnimator.isRunning()) {

            switch (layoutMode) {
                case RADIAL:
                    showRadialMenu();
                    break;

                case LINEAR:
                    showLinearMenu();
                    break;
            }

            mMenuBackground.setAlpha(0);
            mMenuBackground.animate().setDuration(300).alpha(0.9f);
        }

        menuView.setVisibility(View.VISIBLE);
    }

    public Observable<Integer> selectionEvents() {
        return selectionSubject;
    }

    /**
     * Holds the view weakly, so a pending end action does not keep a removed item view alive.
     */
    private static class WeakHideRunnable implements Runnable
    {
        WeakReference<View> viewRef;

        WeakHideRunnable(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override public void run() {
            View view = viewRef.get();
            if(view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Deselects the previous item, marks the clicked one and publishes its tag as the selected id.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            if (selectedItem != null) {
                selectedItem.setSelected(false);
                selectedItem = v;
            }

            selectedItem = v;
            selectedItem.setSelected(true);

            selectionSubject.onNext((Integer) v.getTag());
        }
    }
}
