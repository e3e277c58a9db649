/*
 * Tints a button's single compound image by pressed, selected, enabled and disabled state, keeping
 * the image on one chosen side. Whenever drawable state changes, the state flags are read, then
 * the image on the alignment side is color filtered with the matching color. The colors come from
 * the theme: the area's foreground for enabled and disabled, the brand color for pressed and
 * selected. Disabled buttons are also dimmed through alpha.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.util.FontLoader;
import io.drarino.tokui.util.ThemeColors;

public class AlignedImageButton extends Button {

    public enum ImageAlignment {Top, Bottom, Left, Right};
    /**
     * Decides which compound slot holds the image; every getter and setter reads it, so change it
     * only through setAlignment.
     */
    private ImageAlignment alignment = ImageAlignment.Bottom;

    private ThemeColors.ColorArea mColorArea;

    // Drawable State
    private boolean state_enabled;
    /**
     * Refreshed from getDrawableState on each state change; they hold only the latest state.
     */
    private boolean state_pressed;
    private boolean state_selected;

    private int stateEnabledColor;
    private int stateDisabledColor;
    private int statePressedColor;
    private int stateSelectedColor;


    public AlignedImageButton(Context context) {
        super(context);
        init(null);
    }

    public AlignedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AlignedImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The font and theme area come from the XML attributes; primary is used when no area is given.
     */
    private void init(AttributeSet attrs) {
        setTypeface(FontLoader.loadFromAttributes(getResources(), attrs));
        setColorArea(ThemeColors.readAreaOr(getContext(), attrs, ThemeColors.ColorArea.primary));
    }

    private void setDrawableStates() {
        // Reset before the scan so a state that has ended, such as pressed, doesn't stay true.
        state_enabled = state_pressed = state_selected = false;
        int[] states = getDrawableState();
        for (int i : states) {
            switch (i) {
                case android.R.attr.state_enabled:
                    state_enabled = true;
                    break;

                case android.R.attr.state_pressed:
                    state_pressed = true;
                    break;

                case android.R.attr.state_selected:
                    state_selected = true;
            }
        }
    }

    private void setTintColor() {

        Drawable d = getButtonDrawable();

        if (d != null) {
            // Pressed wins over selected, and selected over plain enabled; a button missing the
            // enabled state, or disabled through setEnabled, gets the disabled color.
            if (state_enabled && this.isEnabled()) {
                if (state_pressed) {
                    tintDrawable(d, statePressedColor);

                } else if (state_selected) {
                    tintDrawable(d, stateSelectedColor);

                } else {
                    tintDrawable(d, stateEnabledColor);
                }

            } else {
                tintDrawable(d, stateDisabledColor);
            }

            d.invalidateSelf();
        }
    }

    private void tintDrawable(Drawable d, int color) {
        // mutate gives this button its own drawable state, so the filter doesn't tint other views
        // sharing the same resource.
        d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        setDrawableStates();
        setTintColor();
    }

    public Drawable getButtonDrawable() {
        // Slots come back as left, top, right, bottom, so Bottom maps to index 3 and Top to index
        // 1.
        Drawable d[] = getCompoundDrawables();
        Drawable d1 = null;
        switch (alignment) {
            case Bottom:
                d1 = d[3];
                break;
            case Top:
                d1 = d[1];
                break;
            case Left:
                d1 = d[0];
                break;
            case Right:
                d1 = d[2];
                break;
        }
        return d1;
    }

    public void setAlignment(ImageAlignment alignment) {
        // The image is read before alignment changes, since afterwards the getter looks in the new
        // slot; it is then moved, clearing the old side.
        Drawable d1 = getButtonDrawable();
        this.alignment = alignment;
        setButtonDrawable(d1);
    }

    public void setButtonDrawable(int resId) {
        switch (alignment) {
            case Bottom:
                // Zero in the other three slots clears them, so any image on another side is
                // removed.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resId);
                break;
            case Top:
                setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                break;
            case Left:
                setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                break;
            case Right:
                setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
                break;
        }
    }

    public void setButtonDrawable(Drawable d1) {
        switch (alignment) {
            case Bottom:
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, d1);
                break;
            case Top:
                setCompoundDrawablesWithIntrinsicBounds(null, d1, null, null);
                break;
            case Left:
                setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
                break;
            case Right:
                setCompoundDrawablesWithIntrinsicBounds(null, null, d1, null);
                break;
        }
    }

    public void setColorArea(ThemeColors.ColorArea area) {
        mColorArea = area;

        int color = ThemeColors.resolveColor(getContext(), area, ThemeColors.ColorRole.foreground_01);

        statePressedColor = ContextCompat.getColor(getContext(), R.color.colors_brand_color_01);
        stateSelectedColor = ContextCompat.getColor(getContext(), R.color.colors_brand_color_01);

        // Enabled and disabled share one color; the disabled look comes from the 0.45 alpha in
        // setEnabled.
        stateDisabledColor = stateEnabledColor = color;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha((enabled) ? 1f : 0.45f);
    }
}
