/*
 * Shows a device control as a single state image that opens a menu of image buttons, one per item
 * the MenuControlPresenter adds through addItem. create inflates the view, adds it to its parent
 * and hands it a presenter. initialize then either moves the menu container into a full-screen
 * PopupWindow or, when canEditReadOnly is false, hides the state image and scrim and lays the
 * buttons out at once. arrangeButtons picks an edge from the control's screen position, pads the
 * buttons and moves the shared buttonContainer into the vertical or horizontal scroller, and
 * onGlobalLayout then places the menu next to the control. A tap stores the chosen item, asks the
 * presenter to write it and fades the popup out.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.MenuControlPresenter;
import io.drarino.tokui.util.DisplayUtils2;
import io.drarino.tokui.util.WeakLayoutListener;
import io.drarino.tokui.views.AlignedImageButton;

public class PopupMenuControl extends LinearLayout implements
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        ControlView, MenuControlPresenter.MenuControlView {

    /**
     * Layouts offered by default; only the compact layout is listed.
     */
    public static final Alignment[] DEFAULT_LAYOUTS = {
        Alignment.COMPACT_LAYOUT
    };

    @Bind(R.id.popup_menu_control_container)
    View mControlViewContainer;

    @Bind(R.id.popup_menu_state)
    ImageView mMenuState;

    @Bind(R.id.popup_menu_container)
    View mPopupMenuContainer;

    @Bind(R.id.popup_menu_view)
    ViewGroup mPopupMenuView;

    @Bind(R.id.scroll_background_view)
    View mPopupMenuBackgroundView;

    @Bind(R.id.horizontal_scroll_container)
    HorizontalScrollView mHorizontalScroll;

    @Bind(R.id.vertical_scroll_container)
    ScrollView mVerticalScroll;

    @Bind(R.id.horizontal_popup_menu_button_container)
    LinearLayout mHorizontalPopupMenuContainerView;

    @Bind(R.id.vertical_popup_menu_button_container)
    LinearLayout mVerticalPopupMenuContainerView;

    @Bind(R.id.popup_menu_scrim)
    View mPopupMenuScrim;

    /**
     * Set by initialize; most callbacks dereference it, so initialize must run before them.
     */
    private MenuControlPresenter presenter;

    /**
     * Holds every item button; created in onFinishInflate and moved into the vertical or
     * horizontal container each time the menu is arranged.
     */
    private LinearLayout buttonContainer;

    /**
     * Wraps this view as the global layout listener that is registered on the menu container while
     * a popup exists.
     */
    private WeakLayoutListener layoutListener;

    /**
     * When true, addItem makes new buttons unclickable instead of attaching this as their
     * listener; it affects only buttons added after it is set.
     */
    private boolean readOnly;

    /**
     * Null when initialize takes the inline branch, which every show and dismiss path checks for.
     */
    private PopupWindow popupWindow;

    /**
     * Item read from the tag of the last selected or tapped button; null until a selection is
     * made, or after updateSelection finds no matching child.
     */
    private MenuControlPresenter.MenuControlItem selectedItem;

    private LayoutOrientation orientation = LayoutOrientation.VERTICAL;

    /**
     * Largest intrinsic drawable height among the added buttons; it only grows and sizes the
     * horizontal background band.
     */
    private int maxButtonHeight = 0;

    /**
     * Largest intrinsic drawable width; it sizes the vertical background band and offsets the menu
     * so the button images line up with the control.
     */
    private int maxButtonWidth = 0;

    /**
     * Replaced by a foreground color in the inline case before the first arrangement.
     */
    private int backgroundColorRes = R.color.colors_pop_over_background;

    /**
     * One drawable is shared by both orientations; each show resets its color and stroke, but the
     * corner radius is set only when the menu fits on screen, so an earlier radius can remain.
     */
    private final GradientDrawable backgroundDrawable = new GradientDrawable();

    public PopupMenuControl(Context context)
    {
        super(context);
    }

    public PopupMenuControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PopupMenuControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The second argument to initialize is the control itself, and initialize does not read it.
     */
    public static PopupMenuControl create(
            ControlModel controlModel,
            DeviceProfile.Control profileControl,
            DeviceModel deviceModel,
            ViewGroup viewGroup) {

        PopupMenuControl control = (PopupMenuControl)
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_popup_menu, viewGroup, false);

        viewGroup.addView(control);

        MenuControlPresenter presenter = new MenuControlPresenter(control, controlModel, profileControl, deviceModel);

        control.initialize(presenter, control);

        return control;
    }

    /**
     * Marks only the button identical to selectedView as selected and copies its drawable to the
     * state image, falling back to the default menu image. If selectedView is null or not a child,
     * every button is cleared and selectedItem stays null.
     */
    private void updateSelection(View selectedView) {

        selectedItem = null;

        LinearLayout vg = buttonContainer;

        for (int i = 0, len = vg.getChildCount(); i < len; i++) {

            // Every child must be an AlignedImageButton, which addItem guarantees.
            AlignedImageButton btn = (AlignedImageButton) vg.getChildAt(i);

            btn.setSelected((btn == selectedView));

            if (btn == selectedView) {

                Drawable drawable = btn.getButtonDrawable();

                if (drawable != null) {
                    mMenuState.setImageDrawable(drawable);
                } else {
                    mMenuState.setImageResource(R.drawable.vertical_menu_default_button);
                }

                selectedItem = (MenuControlPresenter.MenuControlItem) btn.getTag();
            }
        }
    }

    /**
     * Lays the shared container out as a column and sizes the background band to the widest image
     * plus the container's right padding on both sides; for example, 48 px images with 12 px
     * padding give a 72 px band. rightAligned pins the band to the scroller's right edge, matching
     * right-aligned buttons.
     */
    private void showVerticalMenu(boolean rightAligned) {

        LinearLayout innerContainer = buttonContainer;

        innerContainer.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.LEFT;

        mPopupMenuView.setLayoutParams(params);

        // buttonContainer must have no parent here; arrangeButtons first removes all children of
        // both containers.
        mVerticalPopupMenuContainerView.addView(innerContainer);

        int xMargin = mVerticalPopupMenuContainerView.getPaddingRight();

        RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(
                (xMargin * 2) + maxButtonWidth, 0);


        int id = mVerticalScroll.getId();

        if (rightAligned) {
            layerParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
        } else {
            layerParams.addRule(RelativeLayout.ALIGN_LEFT, id);
        }

        // The height of 0 is stretched by the top and bottom rules to the scroller's full height.
        layerParams.addRule(RelativeLayout.ALIGN_TOP, id);
        layerParams.addRule(RelativeLayout.ALIGN_BOTTOM, id);

        backgroundDrawable.setColor(ContextCompat.getColor(getContext(), backgroundColorRes));

        mPopupMenuBackgroundView.setBackground(backgroundDrawable);

        // Measuring with unspecified specs gives the menu's natural size, so it can be compared
        // with the screen before layout.
        mPopupMenuContainer.measure(0,0);

        final int deviceHeight = getResources().getDisplayMetrics().heightPixels;
        final int menuHeight = mPopupMenuContainer.getMeasuredHeight();

        // A radius equal to the width rounds the ends into a pill; a menu taller than the screen
        // keeps whatever radius was set before.
        if (menuHeight < deviceHeight) {
            backgroundDrawable.setCornerRadius(mPopupMenuContainer.getMeasuredWidth());
        }

        // The 1 dp border is converted to pixels.
        backgroundDrawable.setStroke(
                (int)DisplayUtils2.dpToPx(1.0f, getContext()),
                ContextCompat.getColor(getContext(), R.color.colors_secondary_foreground_02)
        );
        mPopupMenuBackgroundView.setLayoutParams(layerParams);

        mHorizontalScroll.setVisibility(GONE);
        mVerticalScroll.setVisibility(VISIBLE);

        // An inline menu has no popup, so showing and animation are skipped.
        if (popupWindow != null) {

            popupWindow.showAtLocation(mControlViewContainer.getRootView(), Gravity.CENTER, 0, 0);

            // The scrim fades in while the menu grows from a quarter of its height with an
            // overshoot, both over 300 ms; the scrim alpha is reset because dismissPopup leaves it
            // at 0.
            mPopupMenuScrim.setAlpha(0.0f);
            mPopupMenuScrim.animate().alpha(1.0f).setDuration(300);

            mPopupMenuView.setAlpha(1.0f);
            mPopupMenuView.setScaleY(0.25f);
            mPopupMenuView.animate()
                    .scaleY(1.0f)
                    .setInterpolator(new OvershootInterpolator())
                    .setDuration(300);
        }
    }

    /**
     * Row form of showVerticalMenu: the band is the tallest image plus the bottom padding twice,
     * its width follows the scroller's left and right edges, and topAligned picks which scroller
     * edge it hugs.
     */
    private void showHorizontalMenu(boolean topAligned) {

        LinearLayout innerContainer = buttonContainer;
        innerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        innerContainer.setOrientation(LinearLayout.HORIZONTAL);

        mHorizontalPopupMenuContainerView.addView(innerContainer);

        int yMargin = mHorizontalPopupMenuContainerView.getPaddingBottom();

        RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(0, maxButtonHeight + (yMargin * 2));

        int id = mHorizontalScroll.getId();

        if (topAligned) {
            layerParams.addRule(RelativeLayout.ALIGN_TOP, id);
        } else {
            layerParams.addRule(RelativeLayout.ALIGN_BOTTOM, id);
        }

        layerParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
        layerParams.addRule(RelativeLayout.ALIGN_LEFT, id);

        backgroundDrawable.setColor(ContextCompat.getColor(getContext(), backgroundColorRes));

        mPopupMenuBackgroundView.setBackground(backgroundDrawable);

        mPopupMenuContainer.measure(0,0);

        final int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        final int menuWidth = mPopupMenuContainer.getMeasuredWidth();

        // Pill ends use the measured height as the radius only when the menu is narrower than the
        // screen.
        if (menuWidth < deviceWidth) {
            backgroundDrawable.setCornerRadius(mPopupMenuContainer.getMeasuredHeight());
        }

        backgroundDrawable.setStroke(
                (int)DisplayUtils2.dpToPx(1.0f, getContext()),
                ContextCompat.getColor(getContext(), R.color.colors_secondary_foreground_02)
        );
        mPopupMenuBackgroundView.setLayoutParams(layerParams);

        mVerticalScroll.setVisibility(GONE);
        mHorizontalScroll.setVisibility(VISIBLE);

        if (popupWindow != null) {

            popupWindow.showAtLocation(mControlViewContainer.getRootView(), Gravity.CENTER, 0, 0);

            mPopupMenuScrim.setAlpha(0.0f);
            mPopupMenuScrim.animate().alpha(1.0f).setDuration(300);

            mPopupMenuView.setAlpha(1.0f);
            // Here the menu grows horizontally instead of vertically.
            mPopupMenuView.setScaleX(0.25f);
            mPopupMenuView.animate()
                    .scaleX(1.0f)
                    .setInterpolator(new OvershootInterpolator())
                    .setDuration(300);
        }
    }

    /**
     * Fades only the scrim, then dismisses the window when the 300 ms fade ends; with no popup it
     * does nothing.
     */
    private void dismissPopup() {

        if (popupWindow != null) {
            mPopupMenuScrim.animate().alpha(0.0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Runs on each global layout of the menu container. Translations are cleared first so
     * getLocationOnScreen reports the menu's untranslated origin.
     */
    private void positionPopup() {

        int[] location = new int[2];

        mControlViewContainer.getLocationOnScreen(location);

        final float controlViewX = location[0];
        final float controlViewY = location[1];

        mPopupMenuView.setTranslationX(0);
        mPopupMenuView.setTranslationY(0);

        mPopupMenuView.getLocationOnScreen(location);

        // The full-screen scrim's height serves as the usable screen height.
        float screenHeight = mPopupMenuScrim.getHeight();

        if (orientation == LayoutOrientation.VERTICAL) {

            float menuHeight = mPopupMenuView.getHeight();

            // Centers the menu on the control's top y and clamps it into the scrim; for example, a
            // control at y=500 with a 400 px menu on an 1800 px scrim gives 300. A menu taller
            // than the scrim keeps translation 0.
            if (menuHeight < screenHeight) {

                float y = controlViewY  - (menuHeight / 2);

                if (y < 0) {

                    mPopupMenuView.setTranslationY(0);
                }
                else if ((y + menuHeight) > screenHeight) {

                    mPopupMenuView.setTranslationY(screenHeight - menuHeight);
                }

                else {

                    mPopupMenuView.setTranslationY(y);
                }
            }

            // On the right half of the screen, the menu's right edge goes half an image width
            // right of the control's center so right-aligned images sit over it. Otherwise, its
            // left edge goes half an image width left of that center.
            boolean wrapLeft = controlViewX > (getResources().getDisplayMetrics().widthPixels / 2);

            if (wrapLeft) {

                mPopupMenuView.setTranslationX(
                        controlViewX + (mControlViewContainer.getWidth() / 2.0f)
                                - (mPopupMenuView.getWidth()) + (maxButtonWidth / 2.0f)
                );

            } else {

                mPopupMenuView.setTranslationX(
                        controlViewX + (mControlViewContainer.getWidth() / 2.0f) - (maxButtonWidth / 2.0f)
                );
            }
        }
        else {

            // Centers the menu on the control's vertical center, relative to the menu's
            // untranslated top, and keeps it 10 px inside the top or bottom of the scrim;
            // horizontally it is centered on the control.
            float y = controlViewY + (mControlViewContainer.getHeight() / 2) - (mPopupMenuView.getHeight() / 2.0f) - (maxButtonWidth / 2.0f) - location[1];

            if (y < 0) {

                mPopupMenuView.setTranslationY(10);
            }
            else if ((y + mPopupMenuView.getHeight()) > screenHeight) {

                mPopupMenuView.setTranslationY(screenHeight - mPopupMenuView.getHeight() - 10);
            }

            else {

                mPopupMenuView.setTranslationY(y);
            }

            mPopupMenuView.setTranslationX(
                    controlViewX + (mControlViewContainer.getWidth() / 2) - (mPopupMenuView.getWidth() / 2.0f)
            );
        }
    }

    /**
     * Releases the presenter, then dismisses the window at once, without the fade.
     */
    protected void close() {

        presenter.release();

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void selectIndex(int idx) {

        // An out-of-range idx gives null from getChildAt, which clears the selection.
        View v = buttonContainer.getChildAt(idx);
        updateSelection(v);
    }


    @Override
    public void addItem(MenuControlPresenter.MenuControlItem item) {

        // Each button stores its item as its tag so that clicks and selection can recover it.
        AlignedImageButton button = (AlignedImageButton) LayoutInflater
                .from(getContext()).inflate(R.layout.profile_image_button, this, false);

        button.setTag(item);

        if (item.label != null) {
            button.setText(item.label);
        }

        // Looks up the drawable by the item's image name, defaulting to the vertical menu image.
        button.setButtonDrawable(
                DisplayUtils2.getDrawableId(getContext(), item.imageName, R.drawable.vertical_menu_default_button)
        );

        // Figure out max size for drawables, used when laying out the drop menu
        Drawable drawable = button.getButtonDrawable();

        if (drawable != null) {

            int h = drawable.getIntrinsicHeight();
            int w = drawable.getIntrinsicWidth();

            maxButtonHeight = (h > maxButtonHeight) ? h : maxButtonHeight;

            maxButtonWidth = (w > maxButtonWidth) ? w : maxButtonWidth;
        }

        if (readOnly) {
            button.setClickable(false);
        } else {
            button.setOnClickListener(this);
        }

        buttonContainer.addView(button);
    }

    protected void initialize(MenuControlPresenter presenter, ViewGroup controlContainer) {

        // The presenter is stored and started before canEditReadOnly chooses between popup and
        // inline presentation.
        this.presenter = presenter;

        this.presenter.start();

        layoutListener = new WeakLayoutListener(this);

        if (this.presenter.canEditReadOnly()) {

            ((ViewGroup) mPopupMenuContainer.getParent()).removeView(mPopupMenuContainer);

            // The container was first removed from its parent because a view can have only one
            // parent; the popup then fills the screen and takes focus.
            popupWindow = new PopupWindow(mPopupMenuContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

        } else {

            // Inline case: the state image and scrim are hidden, the background switches to a
            // foreground color, and the menu is arranged at once as if tapped; with popupWindow
            // null, no window is shown or animated.
            mControlViewContainer.setVisibility(GONE);
            mPopupMenuScrim.setVisibility(GONE);

            backgroundColorRes = R.color.colors_pop_over_foreground_02;

            onClickControl();
        }
    }

    /**
     * inline turns off edge detection, so buttons get left or bottom alignment wherever the
     * control sits.
     */
    void arrangeButtons(boolean inline) {


        mHorizontalPopupMenuContainerView.removeAllViews();
        mVerticalPopupMenuContainerView.removeAllViews();

        if (popupWindow != null) {

            // Removing first keeps the listener from being registered twice when the menu is
            // reopened.
            mPopupMenuContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            mPopupMenuContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        int[] location = new int[2];

        mControlViewContainer.getLocationOnScreen(location);

        float x = location[0];
        float y = location[1];

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        boolean rightAligned = false;

        // Right alignment applies when the control starts past half the screen width, and top
        // alignment when it starts in the top third; for example, y=300 on a 1920 px screen is
        // below the 640 threshold, so the menu is top-aligned.
        if (!inline && x > (metrics.widthPixels / 2)) {
            rightAligned = true;
        }

        boolean topAligned = false;

        if (!inline && y < (metrics.heightPixels / 3)) {
            topAligned = true;
        }

        // Pixel padding per button: the side facing the aligned edge gets none and the opposite
        // side gets half.
        int padding = 40;

        for (int i=0,len=buttonContainer.getChildCount(); i < len; i++) {

            AlignedImageButton button = (AlignedImageButton) buttonContainer.getChildAt(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (orientation == LayoutOrientation.VERTICAL) {

                if (rightAligned) {
                    button.setAlignment(AlignedImageButton.ImageAlignment.Right);
                    params.gravity = Gravity.RIGHT;
                    button.setPadding(padding / 2, padding, 0, padding);
                }
                else {
                    button.setAlignment(AlignedImageButton.ImageAlignment.Left);
                    params.gravity = Gravity.LEFT;
                    button.setPadding(0, padding, padding / 2, padding);
                }
            } else {
                params.gravity = Gravity.CENTER_HORIZONTAL;
                if (topAligned) {
                    button.setAlignment(AlignedImageButton.ImageAlignment.Top);
                    button.setPadding(padding, 0, padding,padding / 2);
                }
                else {
                    button.setAlignment(AlignedImageButton.ImageAlignment.Bottom);
                    button.setPadding(padding, padding / 2, padding,0);
                }
            }

            button.setLayoutParams(params);
        }

        if (orientation == LayoutOrientation.VERTICAL) {
            showVerticalMenu(rightAligned);
        }
        else {
            showHorizontalMenu(topAligned);
        }
    }

    @Override
    public void onMenuShown() {

    }

    @Override
    public void onMenuHidden() {

    }

    @Override
    public void notifySelectionChanged() {

        // Writes the current selectedItem through the presenter without closing the menu.
        presenter.writeSelection();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDismissRequested() {

        close();
    }

    @Override
    public void onRefresh() {

    }


    MenuControlPresenter getPresenter() {
        return presenter;
    }

    @Override
    public MenuControlPresenter.MenuControlItem getSelectedMenuItem() {

        return selectedItem;
    }

    @Override
    public String getValueImageName() {

        MenuControlPresenter.MenuControlItem item = getSelectedMenuItem();
        return (item == null) ? null : item.imageName;
    }

    @Override
    public String getValueString() {

        MenuControlPresenter.MenuControlItem item = getSelectedMenuItem();
        return (item == null) ? null : item.label;
    }

    /**
     * Records the tapped item, writes it and fades the popup out; buttons' selected state is not
     * updated here.
     */
    @Override
    public void onClick(View view) {

        selectedItem = (MenuControlPresenter.MenuControlItem) view.getTag();

        presenter.writeSelection();

        dismissPopup();
    }

    @OnClick(R.id.popup_menu_state)
    void onClickControl() {

        arrangeButtons(false);
    }

    @OnClick(R.id.popup_menu_scrim)
    void onClickDismiss(View view) {

        dismissPopup();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change closes the popup rather than repositioning it.
        dismissPopup();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        // Views are bound before buttonContainer is created; both must exist before create calls
        // initialize.
        ButterKnife.bind(this);

        buttonContainer = new LinearLayout(getContext());
    }

    @Override
    public void onGlobalLayout() {
        positionPopup();
    }


    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // A disabled control dims to 45% opacity, its buttons included, and the state image is
        // refreshed from the selected button.
        float alpha = enabled ? 1.0f : 0.45f;

        setAlpha(alpha);

        mMenuState.setEnabled(enabled);

        ViewGroup vg = buttonContainer;

        for (int i = 0, len = vg.getChildCount(); i < len; i++) {

            AlignedImageButton button = (AlignedImageButton) vg.getChildAt(i);

            button.setEnabled(enabled);
            button.setAlpha(alpha);

            if (button.isSelected()) {
                Drawable drawable = button.getButtonDrawable();

                if (drawable != null) {
                    mMenuState.setImageDrawable(drawable);
                } else {
                    mMenuState.setImageResource(R.drawable.vertical_menu_default_button);
                }
            }
        }
    }

    @Override
    public void setIsReadOnly(boolean readOnly) {

        this.readOnly = readOnly;
    }

    @Override
    public void setLayoutOrientation(LayoutOrientation orientation) {

        // Inline controls are rearranged at once with the inline layout so the new orientation
        // shows; popup controls use it the next time they open. presenter must already be set.
        this.orientation = orientation;

        if (!presenter.canEditReadOnly()) {
            arrangeButtons(true);
        }
    }
}
