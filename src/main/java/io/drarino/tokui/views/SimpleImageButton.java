/*
 * Image button that recolors its drawable from its current drawable state. drawableStateChanged
 * refreshes three state flags from getDrawableState and then applies a color filter: the brand
 * color when pressed or selected, otherwise a foreground color resolved from a theme color area.
 * setColorArea resolves the four colors and reapplies them at once; the area comes from the layout
 * attributes, with primary as the default. Disabled buttons are also drawn at reduced opacity.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.util.ThemeColors;

public class SimpleImageButton extends ImageButton {
    private ThemeColors.ColorArea mColorArea;

    /**
     * Cached from the latest drawable state and recomputed on each refresh.
     */
    private boolean state_enabled;
    private boolean state_pressed;
    private boolean state_selected;

    private int stateEnabledColor;
    private int stateDisabledColor;
    private int statePressedColor;
    private int stateSelectedColor;

    public SimpleImageButton(Context context) {
        super(context);
        init(null);
    }

    public SimpleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SimpleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        ThemeColors.ColorArea area = ThemeColors.readAreaOr(getContext(), attrs, ThemeColors.ColorArea.primary);
        setColorArea(area);
    }

    private void setDrawableStates() {
        state_enabled = false;
        state_pressed = false;
        state_selected = false;

        // The array holds only the ids of states that are currently true, so an absent id leaves
        // its flag false.
        int[] drawableState = getDrawableState();
        for (int state : drawableState) {
            switch (state) {
                case android.R.attr.state_enabled:
                    state_enabled = true;
                    break;
                case android.R.attr.state_pressed:
                    state_pressed = true;
                    break;
                case android.R.attr.state_selected:
                    state_selected = true;
                    break;
            }
        }
    }

    private void setTintColor() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Priority is pressed, then selected, then enabled; e.g. a pressed and selected button
            // gets the pressed color. Missing the enabled state or isEnabled() being false gives
            // the disabled color.
            if (state_enabled && isEnabled()) {
                if (state_pressed) {
                    tintDrawable(drawable, statePressedColor);
                }
                else if (state_selected) {
                    tintDrawable(drawable, stateSelectedColor);
                }
                else {
                    tintDrawable(drawable, stateEnabledColor);
                }
            }
            else {
                tintDrawable(drawable, stateDisabledColor);
            }
            drawable.invalidateSelf();
        }
    }

    private void tintDrawable(Drawable drawable, int color) {
        // mutate() keeps the filter from reaching other drawables that share this resource's
        // state; SRC_ATOP paints the color only over the drawable's opaque pixels.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setDrawableStates();
        setTintColor();
    }

    public void setColorArea(ThemeColors.ColorArea area) {
        mColorArea = area;

        int colorFg01 = ThemeColors.resolveColor(getContext(), area, ThemeColors.ColorRole.foreground_01);


        statePressedColor = ContextCompat.getColor(getContext(), R.color.colors_brand_color_01);
        stateSelectedColor = ContextCompat.getColor(getContext(), R.color.colors_brand_color_01);

        // Enabled and disabled use the same color, so a disabled button differs only through the
        // alpha set in setEnabled.
        stateEnabledColor     = colorFg01;
        stateDisabledColor    = colorFg01;

        // Reapplies right away so a new area takes effect without waiting for a state change;
        // during construction the drawable may still be null, which setTintColor skips.
        setDrawableStates();
        setTintColor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Full opacity when enabled, 45% when disabled.
        setAlpha(enabled ? 1f : 0.45f);
    }

}
