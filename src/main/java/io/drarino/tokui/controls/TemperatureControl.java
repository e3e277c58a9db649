/*
 * Shows a device's temperature control in one of two styles chosen by the presenter's view style:
 * a simple layout with arrow buttons that step the target, or an expert layout with a slider.
 * create builds a TemperaturePresenter, inflates the matching layout, adds the control to its
 * parent and calls bindPresenter. bindPresenter picks the ViewLogic for that style, binds the
 * presenter and refreshes. After that, most public methods of the control forward to that one
 * ViewLogic, so they must not run before bindPresenter. Writing the target goes through show(),
 * which ends in presenter.writeValue(), while refresh() only asks the presenter to refresh.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.TemperaturePresenter;
import io.drarino.tokui.util.DisplayUtils2;
import io.drarino.tokui.util.WeakLayoutListener;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * A LinearLayout inflated from XML whose children are bound later, when bindPresenter creates a
 * ViewLogic; the control itself holds only the orientation and that logic.
 */
public class TemperatureControl extends LinearLayout implements ControlView {
    /**
     * Single-entry list of the alignments this control supports: the compact layout only.
     */
    static public final ControlView.Alignment[] layoutTypes = new ControlView.Alignment[]{ControlView.Alignment.COMPACT_LAYOUT};

    /**
     * The presenter is built first because its view style decides the layout: SIMPLE gives the
     * simple layout and any other style the expert one. The layout's root must be a
     * TemperatureControl for the cast below to hold.
     */
    static public TemperatureControl create(ControlModel controlModel, DeviceProfile.Control control, DeviceModel device, ViewGroup parent) {
        TemperaturePresenter tempPresenter = new TemperaturePresenter(controlModel, control, device);
        int layoutId;
        switch (tempPresenter.getViewStyle()) {
            case SIMPLE:
                layoutId = R.layout.profile_temperature_simple;
                break;
            default:
                layoutId = R.layout.profile_temperature_expert;
                break;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with the parent but attachToRoot false gives the root its layout params from
        // parent; the explicit addView then attaches it.
        TemperatureControl temperatureControl = (TemperatureControl) inflater.inflate(layoutId, parent, false);
        parent.addView(temperatureControl);
        // Binding comes after inflation because each ViewLogic looks its views up inside this
        // control.
        temperatureControl.bindPresenter(tempPresenter, control, device);

        return temperatureControl;
    }

    /**
     * Defaults to vertical; SimpleViewLogic reads it in its constructor, and setLayoutOrientation
     * updates it together with the logic.
     */
    private LayoutOrientation layoutOrientation = LayoutOrientation.VERTICAL;
    /**
     * Assigned in bindPresenter and null until then, so the forwarding methods below throw
     * NullPointerException if called earlier.
     */
    private ViewLogic logic;

    public TemperatureControl(Context context) {
        super(context);
    }

    public TemperatureControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Releases the presenter and unbinds the logic's views, whose fields become null, so this
     * logic can't be used again; a new bindPresenter call is needed.
     */
    public void release() {
        logic.destroy();
    }

    public void bindPresenter(TemperaturePresenter tempPresenter, DeviceProfile.Control control, DeviceModel device) {

        // Uses the same style switch as create, so the logic matches the inflated layout; the
        // logic is assigned before presenter.bind so any call back into this control during
        // binding reaches it.
        switch (tempPresenter.getViewStyle()) {
            case SIMPLE:
                logic = new SimpleViewLogic(this, tempPresenter);
                break;
            default:
                logic = new ExpertViewLogic(this, tempPresenter);
                break;
        }

        tempPresenter.bind(this, control, device);
        // Ends with a refresh so the views show the presenter's values right after binding.
        updateView();
    }

    @Override
    public void refresh() {
        updateView();
    }

    @Override
    public void updateView() {
        logic.refresh();
    }

    @Override
    public void show() {
        logic.show();
    }

    // Committing writes the shown target, as show() does when the user lets go of the slider: a
    // rule action's save clears the action and then commits each active control.
    @Override
    public void commit() {
        show();
    }

    // Starting only shows the model's values: the start ring would end in show(), which writes.
    @Override
    public void start() {
        updateView();
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void releaseView() {
        release();
    }

    /**
     * Forwards to onLayoutChanged, which both logics leave empty.
     */
    @Override
    public void onDisplay() {
        logic.onLayoutChanged();
    }

    public LayoutOrientation getLayoutOrientation() {
        return layoutOrientation;
    }

    public TemperaturePresenter getPresenter() {
        return logic.getPresenter();
    }

    public double getTemperatureSliderValue() {
        return logic.getTemperatureSliderValue();
    }

    /**
     * No image represents this control's value, so callers get null.
     */
    @Override
    public String getValueImageName() {
        return null;
    }

    /**
     * Returns the target temperature as currently displayed, read back from its TextView rather
     * than from the presenter.
     */
    @Override
    public String getValueString() {
        return logic.getTargetTemperatureString();
    }

    public void showTargetTemperature() {
        logic.showTargetTemperature();
    }

    public void hideTargetTemperature() {
        logic.hideTargetTemperature();
    }

    public void showCurrentTemperature() {
        logic.showCurrentTemperature();
    }

    public void hideCurrentTemperature() {
        logic.hideCurrentTemperature();
    }

    /**
     * Only defers to LinearLayout: views are bound in bindPresenter, not at inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setCurrentTemperatureText(CharSequence text) {
        logic.setCurrentTemperatureText(text);
    }

    public void setDecrementEnabled(boolean enable) {
        logic.setDecrementEnabled(enable);
    }

    /**
     * The LinearLayout flag is set first, then the logic updates its own views; the simple logic
     * also recomputes both arrows from it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        logic.setEnabledState(enabled);
    }

    public void setIncrementEnabled(boolean enable) {
        logic.setIncrementEnabled(enable);
    }

    @Override
    public void setLayoutOrientation(LayoutOrientation orientation) {
        layoutOrientation = orientation;
        logic.setLayoutOrientation(orientation);

    }

    public void setMaxTemperatureText(CharSequence text) {
        logic.setMaxTemperatureText(text);
    }

    public void setMinTemperatureText(CharSequence text) {
        logic.setMinTemperatureText(text);
    }

    public void setStatusText(String text) {
        logic.setStatusText(text);
    }

    /**
     * Only the simple logic uses this; passing the widest string the target can show fixes the
     * target text's width to it.
     */
    public void setTargetTempMaxWidthString(CharSequence text) {
        logic.setTargetTempMaxWidthString(text);
    }

    public void setTargetTemperatureText(CharSequence text) {
        logic.setTargetTemperatureText(text);
    }

    public void setTemperatureSliderReadOnly(boolean isReadOnly) {
        logic.setTemperatureSliderReadOnly(isReadOnly);
    }

    public void setTemperatureSliderValue(double value) {
        logic.setTemperatureSliderValue(value);
    }

    /**
     * Drives the simple layout, where arrows step the target through the presenter. With the
     * presenter's read-only flag set, the target editor lives in a full-screen popup, opened by
     * tapping the current temperature and placed over it on each layout pass. Otherwise the editor
     * is shown inline and the current-temperature container is hidden.
     */
    static class SimpleViewLogic implements ViewTreeObserver.OnGlobalLayoutListener, ViewLogic {
        @Bind(R.id.target_temp_container) View mTargetTempContainer;

        @Bind(R.id.target_temp_text_container) View mTargetTempTextContainer;
        @Bind(R.id.target_temp_view)
        LinearLayout mTargetTempView;
        @Bind(R.id.target_temp_text) TextView mTargetTempTextView;

        @Bind(R.id.temperature_container)
        ViewGroup mCurrentTempContainer;
        @Bind(R.id.current_temp_text) TextView mCurrentTempTextView;

        @Bind(R.id.status_text) TextView mStatusText;

        @Bind(R.id.target_temp_left_arrow)
        View mLeftArrowView;
        @Bind(R.id.target_temp_right_arrow)
        View mRightArrowView;
        @Bind(R.id.target_temp_up_arrow)
        View mUpArrowView;
        @Bind(R.id.target_temp_down_arrow)
        View mDownArrowView;
        @Bind(R.id.target_temp_scrim)
        View mTargetTempScrim;

        /**
         * Holds whichever arrow pair setLayoutOrientation made visible: up and down when vertical,
         * right and left when horizontal. setIncrementEnabled and setDecrementEnabled dereference
         * these, so they need setLayoutOrientation to have run first.
         */
        View incrementArrow;
        View decrementArrow;

        private final TemperatureControl control;
        private final TemperaturePresenter presenter;

        /**
         * Target-text backgrounds for each orientation, fixed in the constructor by the read-only
         * flag.
         */
        private final int horizontalBackgroundRes;
        private final int verticalBackgroundRes;
        /**
         * Requested arrow states, kept so that orientation or enabled changes can reapply them to
         * the current arrow pair.
         */
        private boolean incrementEnabled;
        private boolean decrementEnabled;

        /**
         * Control-wide enabled state; it starts false, so both arrows stay disabled until
         * setEnabledState(true) runs.
         */
        private boolean currentEnabled;
        /**
         * Non-null only in read-only mode; each use of popup checks for null.
         */
        private PopupWindow popup;
        private WeakLayoutListener layoutListener;

        public SimpleViewLogic(TemperatureControl viewItem, TemperaturePresenter presenter) {
            this.control = viewItem;
            this.presenter = presenter;

            // Fills the @Bind fields from the control's view tree; every field use below depends
            // on it.
            ButterKnife.bind(this, control);
            layoutListener = new WeakLayoutListener(this);

            if (presenter.isReadOnlyEnabled()) {
                // The target container is detached from its parent so it can become the popup's
                // content; the popup fills the screen and takes focus.
                ViewGroup viewParent = (ViewGroup)mTargetTempContainer.getParent();
                viewParent.removeView(mTargetTempContainer);
                popup = new PopupWindow(mTargetTempContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

                verticalBackgroundRes = R.drawable.temperature_vertical_background;
                horizontalBackgroundRes = R.drawable.temperature_horizontal_background;
            } else {
                // In inline mode the target editor is always visible, and the current-temperature
                // container and scrim are hidden.
                mTargetTempContainer.setVisibility(VISIBLE);
                mCurrentTempContainer.setVisibility(GONE);
                mTargetTempScrim.setVisibility(GONE);

                mUpArrowView.setBackgroundResource(R.drawable.button_rounded_up_02);
                mDownArrowView.setBackgroundResource(R.drawable.button_rounded_down_02);
                mRightArrowView.setBackgroundResource(R.drawable.button_rounded_right_02);
                mLeftArrowView.setBackgroundResource(R.drawable.button_rounded_left_02);
                verticalBackgroundRes = R.drawable.temperature_vertical_background_02;
                horizontalBackgroundRes = R.drawable.temperature_horizontal_background_02;
            }

            // Runs after binding and after both backgrounds are chosen, since it uses them and
            // sets the arrow pair that the enabled setters need.
            setLayoutOrientation(control.getLayoutOrientation());
            presenter.setShowUnit(false);
        }

        @OnClick(R.id.target_temp_scrim)
        void onClickDismiss(View view) {
            if (popup != null) {
                popup.dismiss();
            }
        }

        /**
         * Down and left both lower the target and up and right both raise it, so whichever pair is
         * visible works the same way.
         */
        @OnClick(R.id.target_temp_down_arrow)
        void onClickDownArrow(View view) {
            presenter.decrement();
        }

        @OnClick(R.id.target_temp_left_arrow)
        void onClickLeftArrow(View view) {
            presenter.decrement();
        }

        @OnClick(R.id.target_temp_right_arrow)
        void onClickRightArrow(View view) {
            presenter.increment();
        }

        @OnClick(R.id.target_temp_text_container)
        void onClickTargetTemperatureText(View view) {
            onClickDismiss(null);
        }

        @OnClick(R.id.temperature_container)
        void onClickTemperature(View view) {
            // The popup is centred on the control; in inline mode nothing opens, but the steps
            // below still run.
            if (popup != null) {
                popup.showAtLocation(control, Gravity.CENTER, 0, 0);
            }

            // Removing before adding keeps exactly one registration across repeated taps; from
            // then on each layout pass re-centres the target through onGlobalLayout until destroy
            // removes the listener.
            mTargetTempContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            mTargetTempContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            mTargetTempScrim.setAlpha(0f);
            mTargetTempScrim.animate().alpha(1f).setDuration(300);

            // The target view grows from a quarter of its size along the axis its arrows run on,
            // overshooting slightly before settling at full size.
            if (control.getLayoutOrientation() == LayoutOrientation.VERTICAL) {
                mTargetTempView.setScaleY(0.25f);
                mTargetTempView.animate().scaleY(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(300);
            } else {
                mTargetTempView.setScaleX(0.25f);
                mTargetTempView.animate().scaleX(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(300);
            }
        }

        @OnClick(R.id.target_temp_up_arrow)
        void onClickUpArrow(View view) {
            presenter.increment();
        }

        @Override
        public TemperaturePresenter getPresenter() {
            return presenter;
        }

        @Override
        public void setTemperatureSliderValue(double value) {
            // No Slider in simple control
        }

        @Override
        public void setLayoutOrientation(LayoutOrientation orientation) {
            // Hiding the unused pair with GONE takes it out of the LinearLayout's flow, so only
            // the visible pair takes space.
            if (orientation == LayoutOrientation.VERTICAL) {
                mTargetTempView.setOrientation(LinearLayout.VERTICAL);
                mLeftArrowView.setVisibility(GONE);
                mRightArrowView.setVisibility(GONE);
                mUpArrowView.setVisibility(VISIBLE);
                mDownArrowView.setVisibility(VISIBLE);
                incrementArrow = mUpArrowView;
                decrementArrow = mDownArrowView;
                mTargetTempTextContainer.setPadding(0, 0, 0, 0);
                mTargetTempTextContainer.setBackgroundResource(verticalBackgroundRes);
            } else {
                mTargetTempView.setOrientation(LinearLayout.HORIZONTAL);
                mLeftArrowView.setVisibility(VISIBLE);
                mRightArrowView.setVisibility(VISIBLE);
                mUpArrowView.setVisibility(GONE);
                mDownArrowView.setVisibility(GONE);
                incrementArrow = mRightArrowView;
                decrementArrow = mLeftArrowView;
                float padding = DisplayUtils2.dpToPx(10f, mTargetTempTextContainer.getContext());
                mTargetTempTextContainer.setPadding(
                        0,
                        (int)padding,
                        0,
                        (int)padding);
                mTargetTempTextContainer.setBackgroundResource(horizontalBackgroundRes);
            }
            // The arrow pair may just have changed, so the stored requests are reapplied to the
            // pair now in use; the hidden pair keeps whatever state it had.
            setIncrementEnabled(incrementEnabled);
            setDecrementEnabled(decrementEnabled);
        }

        @Override
        public void setTargetTemperatureText(CharSequence text) {
            mTargetTempTextView.setText(text);
        }

        @Override
        public void setStatusText(String text) {
            // The status text becomes visible on the first call and is never hidden again here.
            if (mStatusText.getVisibility() != View.VISIBLE) {
                mStatusText.setVisibility(View.VISIBLE);
            }
            mStatusText.setText(text);
        }

        @Override
        public void setTemperatureSliderReadOnly(boolean isReadOnly) {
            // No Slider in simple control
        }

        @Override
        public void destroy() {
            // The listener is removed and the popup dismissed while the fields are still bound;
            // ButterKnife.unbind, which nulls them, has to run last.
            presenter.release();
            mTargetTempContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            if (popup != null) {
                popup.dismiss();
            }
            ButterKnife.unbind(this);
        }

        @Override
        public void setCurrentTemperatureText(CharSequence text) {
            mCurrentTempTextView.setText(text);
        }

        @Override
        public void setEnabledState(boolean isEnabled) {
            // Stored so that later calls to the arrow setters combine it with their own flag.
            currentEnabled = isEnabled;
            mCurrentTempContainer.setEnabled(isEnabled);
            int colorId;
            if (isEnabled) {
                colorId = R.color.colors_brand_color_01;
            } else {
                colorId = R.color.colors_secondary_foreground_01;
            }
            mCurrentTempTextView.setTextColor(ContextCompat.getColor(control.getContext(), colorId));
            // Reapplies the stored arrow requests so both arrows follow the new enabled state.
            setIncrementEnabled(incrementEnabled);
            setDecrementEnabled(decrementEnabled);
        }

        @Override
        public void refresh() {
            presenter.refresh();
        }

        @Override
        public void setMinTemperatureText(CharSequence text) {
            // No Slider in simple control
        }

        @Override
        public void setIncrementEnabled(boolean isEnabled) {
            incrementEnabled = isEnabled;
            // An arrow is enabled only when both the control and the request allow it: with
            // currentEnabled false, setIncrementEnabled(true) still leaves it disabled until
            // setEnabledState(true).
            incrementArrow.setEnabled(currentEnabled && isEnabled);
        }

        @Override
        public void show() {
            presenter.writeValue();
        }

        @Override
        public void setMaxTemperatureText(CharSequence maxTemperatureText) {
            // No Slider in simple control
        }

        @Override
        public void setDecrementEnabled(boolean isEnabled) {
            decrementEnabled = isEnabled;
            decrementArrow.setEnabled(currentEnabled && isEnabled);
        }

        @Override
        public double getTemperatureSliderValue() {
            // No Slider in simple control
            return 0.0f;
        }

        @Override
        public void setTargetTempMaxWidthString(CharSequence text) {
            // Fix the target text width to the measured width of the given text
            Paint paint = mTargetTempTextView.getPaint();
            // Measures the width in pixels with the TextView's own paint, so it reflects its
            // current text size and typeface. The int cast below truncates, so 120.7 becomes 120.
            // Null text throws here.
            float newWidth =  paint.measureText(text, 0, text.length());

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mTargetTempTextView.getLayoutParams();

            // A fresh LayoutParams keeps only the layout direction and margins of the old one, and
            // its height wraps the content.
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams((int) newWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            newLayoutParams.setLayoutDirection(lp.getLayoutDirection());
            newLayoutParams.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            mTargetTempTextView.setLayoutParams(newLayoutParams);
        }

        @Override
        public void showTargetTemperature() {

        }

        @Override
        public void hideTargetTemperature() {

        }

        @Override
        public void showCurrentTemperature() {
            mCurrentTempTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideCurrentTemperature() {
            mCurrentTempTextView.setVisibility(View.GONE);
        }

        @Override
        public void onLayoutChanged() {
        }

        @Override
        public String getTargetTemperatureString() {
            return mTargetTempTextView.getText().toString();
        }

        @Override
        public void onGlobalLayout() {
            // Called on each layout pass of the target container's tree once a tap has registered
            // the listener.
            positionTargetOverCurrent();
        }

        // Centers the target temperature view over the current temperature container
        private void positionTargetOverCurrent() {
            int[] location = new int[2];
            mCurrentTempContainer.getLocationOnScreen(location);
            float currentTempLeft = location[0];
            float currentTempTop = location[1];

            // Translations are cleared first so the screen location read below is the target's
            // untranslated position, not the result of the previous pass.
            mTargetTempView.setTranslationX(0);
            mTargetTempView.setTranslationY(0);

            mTargetTempView.getLocationOnScreen(location);
            if (control.getLayoutOrientation() == ControlView.LayoutOrientation.VERTICAL) {
                // Vertical: translationY is the current container's screen top minus half the
                // target height, so top 400 and height 300 give 250; the target's own top is not
                // subtracted.
                float translation = mTargetTempView.getHeight() / 2.0f;
                mTargetTempView.setTranslationY(currentTempTop - translation);
            } else {
                int targetTempTop = location[1];
                // Horizontal: lines up the vertical centres on screen. With current top 400 and
                // height 100, and target top 50 and height 60: translation = 50 - 30 - 50 = -30
                // and translationY = 370, so the target spans 420 to 480, centred on 450 like the
                // container. The container height is halved with integer division.
                float translation = (mCurrentTempContainer.getHeight() / 2) - (mTargetTempView.getHeight() / 2.0f) - targetTempTop;
                mTargetTempView.setTranslationY(currentTempTop + translation);
            }

            // With current left 100 and width 200 and target width 150, translationX = 100 + 100 -
            // 75 = 125. This brings the centres together only when the target's untranslated left
            // edge is at screen x 0.
            float centerLeftPreposition = (mCurrentTempContainer.getWidth() / 2) - (mTargetTempView.getWidth() / 2.0f);
            mTargetTempView.setTranslationX(currentTempLeft + centerLeftPreposition);
        }
    }


    /**
     * Drives the expert layout: a single-thumb RangeSeekBar whose value moves the target label
     * above the track. Dragging reports each value to the presenter, and lifting the finger calls
     * control.show(), which writes the value. Tapping the temperature area cycles the presenter's
     * scale.
     */
    static class ExpertViewLogic implements ViewTreeObserver.OnGlobalLayoutListener, ViewLogic, RangeSeekBar.OnRangeSeekBarChangeListener {
        @Bind(R.id.target_temp_container) View mTargetTempContainer;
        @Bind(R.id.target_temp_text) TextView mTargetTempTextView;
        @Bind(R.id.current_temp_text) TextView mCurrentTempTextView;
        @Bind(R.id.min_temp_text) TextView mMinTempText;
        @Bind(R.id.max_temp_text) TextView mMaxTempText;
        @Bind(R.id.temperature_seekbar) RangeSeekBar mTemperatureSeekBar;
        @Bind(R.id.status_text) TextView mStatusText;

        private final TemperatureControl control;
        private final TemperaturePresenter presenter;
        private WeakLayoutListener layoutListener;

        /**
         * Pixel offsets from the seek bar's left edge, recomputed on each layout pass: 15 dp for
         * the target label and 10 dp for the current label.
         */
        private float seekBarOffsetStart;
        private float textOffset;
        /**
         * Width adjustments fixed at construction: 30 dp is taken off the track for the target
         * label, and the negative 10 dp end padding adds 10 dp to the span for the current label.
         */
        private float seekBarPadding;
        private float seekBarPaddingEnd;

        public ExpertViewLogic(TemperatureControl viewItem, TemperaturePresenter presenter) {
            this.control = viewItem;
            this.presenter = presenter;

            ButterKnife.bind(this, control);

            layoutListener = new WeakLayoutListener(this);

            mTemperatureSeekBar.setOnRangeSeekBarChangeListener(this);
            // This logic reads and writes the single thumb through getMaxValue and setMaxValue,
            // and it uses the second value of each change callback.
            mTemperatureSeekBar.setSingleThumb(true);
            mTemperatureSeekBar.setOnRangeSeekBarChangeListener(this);
            mTemperatureSeekBar.setTextAboveThumbsColorResource(R.color.colors_secondary_foreground_01);
            // Unlike in the simple logic, the layout listener is registered at once, so the labels
            // are repositioned on every layout pass from the start.
            mTemperatureSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            DisplayMetrics metrics = control.getResources().getDisplayMetrics();
            seekBarPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics);
            seekBarPaddingEnd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -10f, metrics);
        }

        @OnClick(R.id.temperature_container)
        void onClickTemperature(View view) {
            // Only asks the presenter to cycle its scale; nothing else changes here.
            presenter.cycleScale();
        }

        @Override
        public TemperaturePresenter getPresenter() {
            return presenter;
        }

        @Override
        public void setTemperatureSliderValue(double value) {
            // Moves the thumb, then reports the value as a drag would; nothing is written until
            // show() runs.
            mTemperatureSeekBar.setMaxValue(value);
            presenter.onSliderChanged(value);
        }

        @Override
        public void setLayoutOrientation(LayoutOrientation orientation) {
            // No Orientation required in expert style
        }

        @Override
        public void setTargetTemperatureText(CharSequence text) {
            mTargetTempTextView.setText(text);
        }

        @Override
        public void setStatusText(String text) {
            if (mStatusText.getVisibility() != View.VISIBLE) {
                mStatusText.setVisibility(View.VISIBLE);
            }
            mStatusText.setText(text);
        }

        @Override
        public void setTemperatureSliderReadOnly(boolean isReadOnly) {
            mTemperatureSeekBar.setIsReadOnly(isReadOnly);
        }

        @Override
        public void destroy() {
            presenter.release();
            mTemperatureSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            ButterKnife.unbind(this);
        }

        @Override
        public void setCurrentTemperatureText(CharSequence text) {
            mCurrentTempTextView.setText(text);
        }

        @Override
        public void setEnabledState(boolean isEnabled) {
            // Only the seek bar follows the enabled state in this style.
            mTemperatureSeekBar.setEnabled(isEnabled);
        }

        @Override
        public void refresh() {
            presenter.refresh();
        }

        @Override
        public void setMinTemperatureText(CharSequence text) {
            mMinTempText.setText(text);
        }

        @Override
        public void setIncrementEnabled(boolean isEnabled) {
            // No increment in expert style view
        }

        @Override
        public void show() {
            presenter.writeValue();
        }

        @Override
        public void setMaxTemperatureText(CharSequence text) {
            mMaxTempText.setText(text);
        }

        @Override
        public void setDecrementEnabled(boolean isEnabled) {
            // No decrement in expert style view
        }

        @Override
        public double getTemperatureSliderValue() {
            return mTemperatureSeekBar.getMaxValue();
        }

        @Override
        public void setTargetTempMaxWidthString(CharSequence text) {
            // Not used in expert view
        }

        @Override
        public void showTargetTemperature() {
            mTargetTempContainer.setVisibility(View.VISIBLE);
            mTemperatureSeekBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideTargetTemperature() {
            mTargetTempContainer.setVisibility(View.GONE);
            mTemperatureSeekBar.setVisibility(View.GONE);
        }

        @Override
        public void showCurrentTemperature() {
            mCurrentTempTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideCurrentTemperature() {
            mCurrentTempTextView.setVisibility(View.GONE);
        }

        @Override
        public void onLayoutChanged() {
        }

        @Override
        public String getTargetTemperatureString() {
            return mTargetTempTextView.getText().toString();
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar rangeSeekBar) {
            // Nothing to do
        }

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, double v, double v1) {
            // v1 is the upper value, which this logic treats as the slider value; it is reported
            // on every change and written only when the drag ends.
            presenter.onSliderChanged(v1);
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar rangeSeekBar) {
            // Goes through the control, whose show() forwards back to this logic's show() and so
            // to presenter.writeValue().
            control.show();
        }

        @Override
        public void onGlobalLayout() {
            // The field is null after ButterKnife.unbind, in which case a layout pass does
            // nothing.
            if (mTemperatureSeekBar != null) {
                DisplayMetrics metrics = mTemperatureSeekBar.getResources().getDisplayMetrics();
                seekBarOffsetStart = mTemperatureSeekBar.getLeft();
                seekBarOffsetStart += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
                textOffset = mTemperatureSeekBar.getLeft();
                textOffset += TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
                positionTargetOverSeekBar();
            }
        }

        private void positionTargetOverSeekBar() {
            float seekbarWidth = mTemperatureSeekBar.getWidth() - seekBarPadding;
            // The value is used as a fraction of the track width. At density 3 with the bar 600 px
            // wide at left 0: track = 600 - 90 = 510 and offset = 45, so 0.5 gives 300, and a 100
            // px container gets translationX 250, centred on that point.
            float trans = (float) (mTemperatureSeekBar.getMaxValue() * seekbarWidth) + seekBarOffsetStart;
            mTargetTempContainer.setTranslationX(trans - mTargetTempContainer.getWidth() / 2);

            // The current label is placed only while it is visible, and its translation is kept at
            // 0 or more.
            if (mCurrentTempTextView.getVisibility() == View.VISIBLE) {
                float seekbarWidthEnd = mTemperatureSeekBar.getWidth() - seekBarPaddingEnd;
                // Uses the same scheme with the presenter's current proportion. At density 3 and
                // width 600 the span is 600 + 30 = 630, so 0.5 with a 60 px label and left 0 gives
                // 315 + 30 - 30 = 315.
                float transEnd = Math.max(0f, (float) (presenter.getCurrentProportion() * seekbarWidthEnd) + (textOffset - mCurrentTempTextView.getWidth() / 2));
                mCurrentTempTextView.setTranslationX(transEnd);

                // INVISIBLE rather than GONE keeps the min and max labels' space, so hiding one
                // doesn't reflow the row.
                boolean overlappingMin = transEnd < mMinTempText.getRight();
                mMinTempText.setVisibility(overlappingMin ? View.INVISIBLE : View.VISIBLE);

                boolean overlappingMax = (transEnd + mCurrentTempTextView.getWidth() > mMaxTempText.getX());
                mMaxTempText.setVisibility(overlappingMax ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }


    /**
     * The contract both styles implement. TemperatureControl forwards its public calls here so
     * callers can drive either layout through one control type, and each style makes the calls it
     * has no views for into no-ops.
     */
    private interface ViewLogic {
        TemperaturePresenter getPresenter();
        void setTemperatureSliderValue(double value);
        void setLayoutOrientation(LayoutOrientation orientation);
        void setTargetTemperatureText(CharSequence text);
        void setStatusText(String text);
        void setTemperatureSliderReadOnly(boolean isReadOnlyEnabled);
        void destroy();
        void setCurrentTemperatureText(CharSequence text);
        void setEnabledState(boolean isEnabled);
        void refresh();
        void setMinTemperatureText(CharSequence minTemperaturText);
        void setIncrementEnabled(boolean isEnabled);
        void show();
        void setMaxTemperatureText(CharSequence maxTemperatureText);
        void setDecrementEnabled(boolean isEnabled);
        double getTemperatureSliderValue();
        void setTargetTempMaxWidthString(CharSequence maxLengthText);
        void showTargetTemperature();
        void hideTargetTemperature();
        void showCurrentTemperature();
        void hideCurrentTemperature();
        void onLayoutChanged();
        String getTargetTemperatureString();
    }
}
