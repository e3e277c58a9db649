/*
 * Shows a device's power mode as one button and lets the user pick another mode from a radial menu
 * drawn over arc segments, with power-on and power-off timer sliders and a timer summary. create
 * inflates the layout, during which onFinishInflate binds the views and subscribes the sliders. It
 * then adds the control to its container, runs bind and plays the label hint. bind builds a
 * PowerModePresenter around this view and either moves the menu into a full-screen PopupWindow for
 * read-only devices or shows it in place. addItem turns the first item into the menu's central
 * button and each later one into a radial entry with its own arc, kept index-aligned in
 * itemHolders and arcStates for setSelectedItem.
 */
package io.drarino.tokui.controls;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.drawables.ArcGroupDrawable;
import io.drarino.tokui.drawables.ArcGroupDrawable.ArcSegment;
import io.drarino.tokui.presenters.PowerModePresenter;
import io.drarino.tokui.presenters.PowerModePresenter.PowerModeItem;
import io.drarino.tokui.util.DisplayUtils2;
import io.drarino.tokui.util.ThemeColors;
import io.drarino.tokui.views.ArcSliderView;
import io.drarino.tokui.views.ArcView;
import io.drarino.tokui.views.RadialLayout;

import java.util.ArrayList;

/**
 * Serves as the click listener for every radial entry and for the menu button, reading the
 * ModeItemHolder tag of the clicked view.
 */
public class PowerModeControl extends FrameLayout implements View.OnClickListener, ControlView {

    /**
     * Only the compact layout is listed; setLayoutOrientation ignores orientation changes.
     */
    public static final Alignment[] SUPPORTED_LAYOUTS = { Alignment.COMPACT_LAYOUT };

    @Bind(R.id.mode_item_container)
    RadialLayout mModeItemContainer;

    @Bind(R.id.mode_item_background)
    View mModeContainerBackground;

    @Bind(R.id.popup_close_icon)
    View mPopupCloseIcon;

    @Bind(R.id.popup_power_state_button)
    ImageView mPopupPowerStateButton;

    @Bind(R.id.power_timer_summary_container)
    ViewGroup mPowerTimerSummaryContainer;

    @Bind(R.id.power_on_timer_slider)
    ArcSliderView mPowerOnTimerSlider;

    @Bind(R.id.power_off_timer_slider)
    ArcSliderView mPowerOffTimerSlider;

    @Bind(R.id.power_timer_mini_view)
    ArcView mArcView;

    @Bind(R.id.power_state_button)
    ImageView mPowerStateButton;

    @Bind(R.id.timer_trash_button)
    View mTimerTrashButton;

    @Bind(R.id.popup_container)
    View mPopupContainer;

    @Bind(R.id.popup_scrim)
    View mPopupScrim;

    @Bind(R.id.power_timer_value_text)
    TextView mTimerValueText;

    @Bind(R.id.power_timer_unit_text)
    TextView mTimerUnitText;

    @Bind(R.id.power_timer_turn_on_in_text)
    TextView mTimerTurnOnText;

    @Bind(R.id.power_timer_turn_off_in_text)
    TextView mTimerTurnOffText;

    @Bind(R.id.power_timer_at_time_text)
    TextView mTimerAtTimeText;

    @Bind(R.id.timer_on_badge)
    View mTimerOnBadge;

    @Bind(R.id.timer_off_badge)
    View mTimerOffBadge;



    @BindColor(R.color.colors_secondary_foreground_01)
    int mNormalColor;

    @BindColor(R.color.colors_brand_color_01)
    int mSelectedColor;

    @BindColor(R.color.colors_secondary_foreground_02)
    int mDisabledColor;


    @BindColor(R.color.colors_primary_foreground_02)
    int mArcStrokeColor;

    @BindColor(R.color.colors_pop_over_background)
    int mArcFillColor;

    @BindColor(R.color.colors_brand_color_02)
    int mSelectedArcFillColor;

    @BindColor(R.color.colors_primary_foreground_01)
    int mSelectedArcStrokeColor;

    @BindDimen(R.dimen.power_mode_arc_width)
    int mArcWidth;

    @BindDimen(R.dimen.power_mode_arc_stroke_width)
    int mArcStrokeWidth;

    @BindDimen(R.dimen.power_mode_selected_arc_stroke_width)
    float mSelectedArcStrokeWidth;
    /**
     * Arc currently drawn in the selected style, taken from arcStates, or null; setSelectedItem
     * restores it to the normal style before choosing another.
     */
    private ArcSegment selectedArc;


    /**
     * Drawn as the background of mModeContainerBackground; its bounds track that view's size
     * through the layout listener set in onFinishInflate.
     */
    private final ArcGroupDrawable arcDrawable = new ArcGroupDrawable();
    /**
     * One segment per radial entry in insertion order, so index i matches itemHolders index i.
     */
    private final ArrayList<ArcSegment> arcStates = new ArrayList<>(4);

    /**
     * Holds radial entries only; the menu button's holder is kept in mPopupPowerStateButton's tag
     * instead.
     */
    private final ArrayList<ModeItemHolder> itemHolders = new ArrayList<>(4);


    /**
     * Created only on bind's read-only path; null means the menu is shown in place.
     */
    private PopupWindow popupWindow;

    private PowerModePresenter controller;
    private PowerModeItem selectedItem;
    /**
     * Full radius of the radial layout, read once views are bound; the open and dismiss animations
     * scale between 33% of it and this value.
     */
    private float radius;
    /**
     * Read when items are added, so it must be set before addItem for entries to become
     * non-clickable.
     */
    private boolean readOnly;


    public PowerModeControl(Context context) {
        super(context);
    }

    public PowerModeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerModeControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public static PowerModeControl create(ControlModel controlModel, DeviceProfile.Control profileControl,
                                          DeviceModel deviceModel, ViewGroup container)
    {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Inflating with attachToRoot false returns the inflated control itself, so the cast
        // holds, and its views are already bound by the time bind runs.
        PowerModeControl controlView = (PowerModeControl) inflater.inflate(R.layout.control_power_mode, container, false);
        container.addView(controlView);
        controlView.bind(controlModel, profileControl, deviceModel);
        // The hint only touches entries already in itemHolders at this point.
        controlView.animateHint();
        return controlView;
    }


    /**
     * Per-entry view references plus the mode the entry stands for, stored as the tag of the
     * clickable view so onClick can recover the mode.
     */
    private class ModeItemHolder {
        View itemView;
        ImageView icon;
        TextView label;
        PowerModeItem selectedItem;

        /**
         * Used for the menu button, which reuses mPopupPowerStateButton as its icon and has no
         * itemView or label.
         */
        ModeItemHolder() {
        }

        ModeItemHolder(View view) {
            this.itemView = view;
            this.icon = ButterKnife.findById(view, R.id.mode_item_image);
            this.label = ButterKnife.findById(view, R.id.mode_item_text);
            // Labels take the popover foreground color from the theme rather than a bound color.
            int colorForeground =
                    ThemeColors.resolveColor(getContext(), ThemeColors.ColorArea.popover, ThemeColors.ColorRole.foreground_01);
            label.setTextColor(colorForeground);
        }
    }


    /**
     * Dims icons to 20% and shows labels. When the tutorial setting is off, after 2000 ms it fades
     * icons to full opacity and labels out over 200 ms; with the tutorial on, the dim icons and
     * visible labels remain.
     */
    private void animateHint() {
        for (ModeItemHolder holder : itemHolders) {
            holder.icon.setAlpha(0.20f);
            holder.label.setAlpha(1.0f);

            long startDelay = 2000;
            if (!AppSettings.DefaultSettings.enableTutorial) {
                holder.icon.animate()
                        .alpha(1.0f)
                        .setStartDelay(startDelay)
                        .setDuration(200);

                holder.label.animate()
                        .alpha(0.0f)
                        .setStartDelay(startDelay)
                        .setDuration(200);
            }
        }
    }


    private void cancelHint() {
        // Hint animations start only when the tutorial is off, so only that case has anything to
        // cancel.
        if (!AppSettings.DefaultSettings.enableTutorial) {
            for (ModeItemHolder holder : itemHolders) {
                holder.icon.animate().cancel();
                holder.label.animate().cancel();
            }
        }
    }


    /**
     * Tears down in order: stop the hint animations, close any popup, end the presenter's
     * subscriptions, then detach from the parent. controller is dereferenced, so bind must have
     * run first.
     */
    public void destroy() {
        cancelHint();

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        controller.unsubscribe();

        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    public void bind(ControlModel controlModel, DeviceProfile.Control profileControl, DeviceModel deviceModel) {
        controller = new PowerModePresenter(this, controlModel, profileControl, deviceModel);

        // Read only mode?
        if (controller.isReadOnlyEnabled()) {
            // for read only mode, show the menu as an overlay
            removeView(mPopupContainer);
            // A focusable popup the size of the screen hosts the detached menu;
            // onClickPowerStateButton opens it.
            popupWindow = new PopupWindow(mPopupContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        } else {
            // not read only, show the menu in place
            mPowerStateButton.setVisibility(View.GONE);
            // In place, the menu stays visible and the separate power state button is hidden, so
            // it cannot be tapped to run the open animation.
            mPopupContainer.setVisibility(View.VISIBLE);

            // hide the scrim and close button since menu is not an overlay
            mPopupScrim.setVisibility(View.GONE);
            mPopupCloseIcon.setVisibility(View.GONE);

            // hide the trash icon
            mTimerTrashButton.setVisibility(View.GONE);

            // hide the timer sliders
            mPowerOnTimerSlider.setVisibility(View.GONE);
            // The sliders start hidden; setPowerSlidersVisibility can show them again.
            mPowerOffTimerSlider.setVisibility(View.GONE);

            // Replaces the bound fill color before items are added, so new segments and arcs
            // restored by setSelectedItem use the in-place fill.
            mArcFillColor = ContextCompat.getColor(getContext(), R.color.colors_pop_over_foreground_02);
            mPopupPowerStateButton.setBackgroundResource(R.drawable.power_mode_button_background_02);
        }

        // The presenter starts only after the layout mode has been settled.
        controller.start();
    }

    public void addItem(PowerModeItem selectedItem) {
        // Unknown image names fall back to the default menu button drawable.
        int imageResId = DisplayUtils2.getDrawableId(getContext(), selectedItem.imageName, R.drawable.vertical_menu_default_button);

        // the first item becomes the menu button, the rest are added to the radial menu
        if (mPopupPowerStateButton.getTag() != null) {
            // The menu button's tag stays null until the first item is added, so the first call
            // takes the else branch and every later call adds a radial entry.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.control_power_mode_item, this, false);
            mModeItemContainer.addView(itemView);
            ModeItemHolder modeItem = new ModeItemHolder(itemView);
            modeItem.selectedItem = selectedItem;
            // Both the entry view and its icon carry the holder; the click listener goes on the
            // entry view.
            itemView.setTag(modeItem);

            modeItem.icon.setTag(modeItem);
            itemHolders.add(modeItem);

            modeItem.label.setText(selectedItem.label);

            // add a new arc segment for the selected item
            ArcSegment segment = new ArcSegment();
            segment.fillColor = mArcFillColor;
            segment.strokeColor = mArcStrokeColor;
            segment.strokeWidth = mArcStrokeWidth;
            segment.ringWidth = mArcWidth;
            // New segments start unselected at order 0; setSelectedItem raises the chosen one to
            // 1.
            segment.order = 0;

            arcDrawable.addSegment(segment);
            arcStates.add(segment);

            // compute start angle for each segment
            float startAngle = (float) Math.toDegrees(mModeItemContainer.getStartAngle());
            float arcSpan = (float) Math.toDegrees(mModeItemContainer.getAngleIncrement());
            startAngle -= (arcSpan / 2.0f);
            // Every add lays out all segments again from the start, each with the same span and
            // the first centred on the layout's start angle. For a start angle of -π/2 and an
            // increment of π/3, the span is 60° and the first start is -120°, so three segments
            // cover -120° to -60°, -60° to 0° and 0° to 60°.
            for (ArcSegment segment2 : arcStates) {
                segment2.startAngle = startAngle;
                segment2.sweepAngle = arcSpan;
                startAngle += arcSpan;
            }
            mModeContainerBackground.invalidate();

            modeItem.icon.setImageResource(imageResId);
            // mutate gives this icon its own drawable state, so state or tint changes here do not
            // reach other users of the same resource.
            modeItem.icon.setImageDrawable(modeItem.icon.getDrawable().mutate());

            if (readOnly) {
                // In read-only state, entries are made non-clickable instead of getting the
                // listener.
                itemView.setClickable(false);
            } else {
                itemView.setOnClickListener(this);
            }
        } else {
            // The first item is never added to itemHolders or arcStates, so it has no arc and is
            // never matched by setSelectedItem's index search.
            ModeItemHolder menuButton = new ModeItemHolder();
            menuButton.icon = mPopupPowerStateButton;
            menuButton.selectedItem = selectedItem;
            mPopupPowerStateButton.setTag(menuButton);
            // The collapsed power state button starts out showing the first item's image.
            mPowerStateButton.setImageResource(imageResId);

            menuButton.icon.setImageResource(imageResId);
            menuButton.icon.setImageDrawable(menuButton.icon.getDrawable().mutate());

            if (readOnly) {
                menuButton.icon.setClickable(false);
            } else {
                menuButton.icon.setOnClickListener(this);
            }
        }


    }


    @Override
    public void onReady() {
        // do nothing
    }

    @Override
    public void onTimerShown() {
        // Showing the timer asks the presenter to refresh; hiding it re-applies the selected mode.
        controller.refresh();
    }

    @Override
    public void onTimerHidden() {
        controller.applySelectedMode();
    }

    @Override
    public void onDetach() {
        // do nothing
    }

    @Override
    public void onRemove() {
        destroy();
    }

    @Override
    public void onRefresh() {

    }



    public PowerModeItem getSelectedItem() {
        return selectedItem;
    }


    public ArcView getTimerSummaryView() {
        return mArcView;
    }

    @Override
    public String getValueImageName() {
        // Both value getters delegate to the presenter, so bind must have run.
        return controller.getSelectedImageName();
    }

    @Override
    public String getValueString() {
        return controller.getSelectedLabel();
    }


    /**
     * Only the popup case animates out. The scrim fades over 300 ms and the popup is dismissed
     * when that fade ends, while the radius shrinks with an anticipate curve over 200 ms. In
     * place, nothing happens.
     */
    public void animateDismiss() {
        if (popupWindow != null) {
            mPopupScrim.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    });

            mModeContainerBackground.animate().alpha(0.0f).setDuration(300);
            mPopupPowerStateButton.animate().alpha(0.0f).setDuration(300);

            // The "radius" property is driven through the layout's radius setter; for a full
            // radius of 300 px it runs from 300 to 99.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mModeItemContainer, "radius", radius, radius * 0.33f).setDuration(200);
            animator.setInterpolator(new AnticipateInterpolator());
            animator.start();
        }
    }



    public void showTimerSummary() {
        // The check skips redundant visibility changes; the trash button is shown and hidden
        // together with the summary.
        if (mPowerTimerSummaryContainer.getVisibility() != View.VISIBLE) {
            mPowerTimerSummaryContainer.setVisibility(View.VISIBLE);
            mTimerTrashButton.setVisibility(View.VISIBLE);
        }
    }



    public void hideTimerSummary() {
        if (mPowerTimerSummaryContainer.getVisibility() == View.VISIBLE) {
            mPowerTimerSummaryContainer.setVisibility(View.GONE);
            mTimerTrashButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        // Each entry view and the menu button carry a ModeItemHolder tag, so the cast holds for
        // clicks routed here.
        ModeItemHolder holder = (ModeItemHolder) view.getTag();

        selectedItem = holder.selectedItem;

        setSelectedItem(selectedItem);
        // The view highlights the mode first, then the presenter applies it, then the menu closes.
        controller.applySelectedMode();

        animateDismiss();
    }

    @OnClick(R.id.popup_scrim)
    void onClickDismiss(View view) {
        animateDismiss();
    }


    @OnClick(R.id.power_state_button)
    void onClickPowerStateButton() {
        // Opening the menu clears the power-off time through the presenter and replays the label
        // hint before the open animation.
        controller.clearPowerOffTime();
        animateHint();
        if (popupWindow != null) {
            // Without a popup, the fades and radius animation below still run on the views.
            popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
        }

        mPopupScrim.setAlpha(0.0f);
        mPopupScrim.animate().alpha(1.0f).setDuration(300);

        mModeContainerBackground.setAlpha(0.0f);
        mModeContainerBackground.animate().alpha(1.0f).setDuration(100);

        mPopupPowerStateButton.setAlpha(0.0f);
        mPopupPowerStateButton.animate().alpha(1.0f).setDuration(200);

        // Reverses the dismiss motion: the radius grows from 33% back to full with an overshoot
        // curve over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mModeItemContainer, "radius", radius * 0.33f, radius).setDuration(300);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }


    @OnClick(R.id.timer_trash_button)
    void onClickTrashTimer() {
        controller.resetTimers();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views must be bound before the radius is read and the background is set below.
        ButterKnife.bind(this);

        // Captured once here as the full radius that both menu animations scale from.
        radius = mModeItemContainer.getRadius();
        mModeContainerBackground.setBackground(arcDrawable);

        mPowerOnTimerSlider.getObservable()
                .onBackpressureBuffer().subscribe(new Action1<ArcSliderView.Event>() {
            @Override
            public void call(ArcSliderView.Event event) {
                switch (event.type) {
                    case VALUE_CHANGE_BEGIN:
                        controller.onPowerOnSliderStart(event.view.getValue());
                        break;
                    case VALUE_CHANGE_NEXT:
                        controller.onPowerOnSliderChanged(event.view.getValue());
                        break;
                    case VALUE_CHANGE_END:
                        controller.writePowerOnTimer(event.view.getValue());
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors from the on-slider stream are logged to analytics and printed, not
                // rethrown.
                Analytics.logError(throwable.toString());
                throwable.printStackTrace();
            }
        });

        // The off slider uses the same begin, change and end mapping as the on slider.
        mPowerOffTimerSlider.getObservable().onBackpressureBuffer()
                .subscribe(new Action1<ArcSliderView.Event>() {
            @Override
            public void call(ArcSliderView.Event event) {
                switch (event.type) {
                    case VALUE_CHANGE_BEGIN:
                        controller.onPowerOffSliderStart(event.view.getValue());
                        break;
                    case VALUE_CHANGE_NEXT:
                        controller.onPowerOffSliderChanged(event.view.getValue());
                        break;
                    case VALUE_CHANGE_END:
                        controller.writePowerOffTimer(event.view.getValue());
                        break;
                }
            }
        });


        mModeContainerBackground.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Bounds are set from the view's own origin, using its new width and height.
                arcDrawable.setBounds(0, 0, right - left, bottom - top);
            }
        });

        Analytics.trackScreen("PowerModeControlView");
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // A disabled control is drawn at 45% opacity; tint colors change only on the next
        // setSelectedItem, which reads isEnabled.
        float alpha = enabled ? 1.0f : 0.45f;

        mPowerStateButton.setEnabled(enabled);
        mPowerStateButton.setAlpha(alpha);

        mPopupPowerStateButton.setEnabled(enabled);
        mPopupPowerStateButton.setAlpha(alpha);

        // Radial entries get both enabled state and opacity, and their icons are enabled
        // separately.
        for (ModeItemHolder holder : itemHolders) {
            holder.icon.setEnabled(enabled);
            holder.itemView.setEnabled(enabled);
            holder.itemView.setAlpha(alpha);
        }
    }


    public void setIsReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }


    @Override
    public void setLayoutOrientation(LayoutOrientation orientation) {
        // do nothing
    }


    public void setPowerButtonVisibility(boolean visible) {
        mPopupPowerStateButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    public void setPowerOffBadgeVisible(boolean isVisible) {
        mTimerOffBadge.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }


    public void setPowerOffSliderEnabled(boolean enabled) {
        mPowerOffTimerSlider.setEnabled(enabled);
    }


    public void setPowerOffSliderValue(float value) {
        mPowerOffTimerSlider.setValue(value);
    }


    /**
     * The on and off timer texts share mTimerValueText; each setter shows its own prefix line and
     * hides the other.
     */
    public void setPowerOffTimerText(String text) {
        mTimerTurnOnText.setVisibility(View.GONE);
        mTimerTurnOffText.setVisibility(View.VISIBLE);
        mTimerValueText.setText(text);
    }

    public void setPowerOnBadgeVisible(boolean saving) {
        mTimerOnBadge.setVisibility(saving ? View.VISIBLE : View.INVISIBLE);
    }


    public void setPowerOnSliderEnabled(boolean enabled) {
        mPowerOnTimerSlider.setEnabled(enabled);
    }


    public void setPowerOnSliderValue(float value) {
        mPowerOnTimerSlider.setValue(value);
    }


    public void setPowerOnTimerText(String text) {
        mTimerTurnOnText.setVisibility(View.VISIBLE);
        mTimerTurnOffText.setVisibility(View.GONE);
        mTimerValueText.setText(text);
    }

    public void setPowerSlidersVisibility(boolean isVisible) {
        mPowerOnTimerSlider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mPowerOffTimerSlider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    public void setPowerTimerAtTimeText(String atTimeText) {
        // A null or empty time clears the line instead of formatting an empty value.
        mTimerAtTimeText.setText((atTimeText != null && !atTimeText.isEmpty()) ?
                String.format(getResources().getString(R.string.powermode_at_time_format), atTimeText) :
                "");
    }


    public void setPowerTimerModeText(String modeText) {
        mTimerTurnOnText.setText(String.format(getResources().getString(R.string.powermode_turn_on_in), modeText));
    }


    public void setPowerTimerUnitText(String unit) {
        // A null unit keeps the previous unit text.
        if (unit != null) {
            mTimerUnitText.setText(unit);
        }
    }


    /**
     * Highlights the target's icon and arc, restores the previous arc and tints the main power
     * button. It reads the menu button's tag, so addItem must have run at least once.
     */
    public void setSelectedItem(PowerModeItem targetItem) {

        // A null target leaves the current selection unchanged.
        if (targetItem == null) {
            return;
        }

        selectedItem = targetItem;

        int imageResId;

        // use the disabled color if the control isn't enabled
        int normalColor = isEnabled() ? mNormalColor : mDisabledColor;
        // When the control is disabled, both colors collapse to mDisabledColor.
        int selectedColor = isEnabled() ? mSelectedColor : mDisabledColor;


        int newSelectedIndex = -1;
        int i=0;
        ImageView menuItem = null;
        // Clears selection on every entry while finding the target's index. A target that is the
        // menu button's item, or was never added, leaves the index at -1 and menuItem null.
        for (ModeItemHolder holder : itemHolders) {
            holder.icon.setSelected(false);
            if (holder.selectedItem == targetItem) {
                menuItem = holder.icon;
                newSelectedIndex = i;
            }
            i++;
        }

        // Returns the previously highlighted arc to the unselected style before the new one is
        // chosen.
        if (selectedArc != null) {
            selectedArc.fillColor = mArcFillColor;
            selectedArc.strokeColor = mArcStrokeColor;
            selectedArc.strokeWidth = mArcStrokeWidth;
            selectedArc.order = 0;
            selectedArc = null;
        }

        if (newSelectedIndex != -1) {
            // This lookup works because addItem filled arcStates and itemHolders in the same
            // order.
            selectedArc = arcStates.get(newSelectedIndex);
            selectedArc.fillColor = mSelectedArcFillColor;
            selectedArc.strokeColor = mSelectedArcStrokeColor;
            selectedArc.strokeWidth = mSelectedArcStrokeWidth;
            selectedArc.order = 1;
        }

        arcDrawable.resetPaths();
        mModeContainerBackground.invalidate();

        if (menuItem != null) {
            menuItem.setSelected(true);
        }

        ModeItemHolder menuButton = (ModeItemHolder)mPopupPowerStateButton.getTag();

        // The popup button is marked selected only when the target is the first added item.
        mPopupPowerStateButton.setSelected(targetItem == menuButton.selectedItem);

        imageResId = DisplayUtils2.getDrawableId(getContext(), targetItem.imageName, R.drawable.vertical_menu_default_button);
        mPowerStateButton.setImageResource(imageResId);

        Drawable compoundDrawable = mPowerStateButton.getDrawable().mutate();
        // SRC_ATOP tints the image's opaque pixels. It uses selectedColor when a radial entry
        // matched and normalColor otherwise, so choosing the first item while enabled tints with
        // mNormalColor.
        compoundDrawable.setColorFilter(menuItem == null ? normalColor : selectedColor, PorterDuff.Mode.SRC_ATOP);

    }
}
