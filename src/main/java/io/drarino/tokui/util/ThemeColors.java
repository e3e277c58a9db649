/*
 * Maps a palette area and a colour role to a colour resource and resolves it into a colour value
 * for a Context. Views read the area and role from the Palette styleable in XML, where each is
 * stored as a digit string that parseArea and parseRole translate. applyColorArea pushes an area
 * down a view tree to the views that implement ColorAreaAdaptable. A lookup goes from resolveColor
 * to colorForRole and then to one per-role table keyed by area.
 */
package io.drarino.tokui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.views.ColorAreaAdaptable;

@SuppressWarnings("unused")
public class ThemeColors
{
    /**
     * parseRole maps "0" to "3" onto these constants in declaration order.
     */
    public enum ColorRole
    {
        foreground_01,
        foreground_02,
        background,
        link
    }

    /**
     * parseArea maps "0" to "4" onto these constants in declaration order.
     */
    public enum ColorArea
    {
        primary,
        secondary,
        titlebar,
        popover,
        scrim
    }

    /**
     * Returns a resource id, not a colour value; resolveColor turns the id into a colour. A null
     * role throws at the switch.
     */
    private static int colorForRole(ColorArea area, ColorRole role)
    {
        int colorId;

        switch (role) {
            case background:
                colorId = backgroundColorForArea(area);
                break;
            case foreground_01:
                colorId = foregroundColorForArea(area);
                break;
            case foreground_02:
                colorId = secondaryForegroundColorForArea(area);
                break;
            case link:
                colorId = linkColorForArea(area);
                break;
            default:
                colorId = foregroundColorForArea(area);
                break;
        }

        return colorId;
    }

    private static int backgroundColorForArea(ColorArea area)
    {
        int colorId = R.color.colors_primary_background;

        switch (area) {
            case primary:
                colorId = R.color.colors_primary_background;
                break;
            case secondary:
                colorId = R.color.colors_secondary_background;
                break;
            case titlebar:
                colorId = R.color.colors_title_bar_background;
                break;
            case popover:
                colorId = R.color.colors_pop_over_background;
                break;
            case scrim:
                colorId = R.color.colors_scrim_background;
                break;
        }

        return colorId;
    }

    private static int foregroundColorForArea(ColorArea area)
    {
        int colorId = R.color.colors_primary_foreground_01;

        switch (area) {
            case primary:
                colorId = R.color.colors_primary_foreground_01;
                break;
            case secondary:
                colorId = R.color.colors_secondary_foreground_01;
                break;
            case titlebar:
                colorId = R.color.colors_title_bar_foreground;
                break;
            case popover:
                colorId = R.color.colors_pop_over_foreground_01;
                break;
            case scrim:
                colorId = R.color.colors_scrim_foreground;
                break;
        }

        return colorId;
    }

    private static int secondaryForegroundColorForArea(ColorArea area)
    {
        int colorId = R.color.colors_primary_foreground_02;

        switch (area) {
            case primary:
                colorId = R.color.colors_primary_foreground_02;
                break;
            case secondary:
                colorId = R.color.colors_secondary_foreground_02;
                break;
            case titlebar:
                // The title bar and scrim have no second foreground shade, so foreground_02 gives
                // them the same resource as foreground_01.
                colorId = R.color.colors_title_bar_foreground;
                break;
            case popover:
                colorId = R.color.colors_pop_over_foreground_02;
                break;
            case scrim:
                colorId = R.color.colors_scrim_foreground;
                break;
        }

        return colorId;
    }

    private static int linkColorForArea(ColorArea area)
    {
        // Every area gets the same link colour; the area argument is not read.
        return R.color.colors_text_link;
    }



    //------------------------------------------------------------------------------------------------


    public static int resolveColor(Context context, ColorArea area, ColorRole role)
    {
        int colorId = colorForRole(area, role);

        // ContextCompat resolves the id against the context's resources. An id with no matching
        // resource throws Resources.NotFoundException.
        return android.support.v4.content.ContextCompat.getColor(context, colorId);
    }

    public static ColorArea parseArea(String value)
    {
        // Null, or any string other than "0" to "4", gives primary. For example, "2" gives
        // titlebar.
        ColorArea area = ColorArea.primary;

        if (value != null) {
            switch (value) {
                case "0":
                    area = ColorArea.primary;
                    break;
                case "1":
                    area = ColorArea.secondary;
                    break;
                case "2":
                    area = ColorArea.titlebar;
                    break;
                case "3":
                    area = ColorArea.popover;
                    break;
                case "4":
                    area = ColorArea.scrim;
                    break;
            }
        }

        return area;
    }

    public static ColorRole parseRole(String value)
    {
        // Null, or any string other than "0" to "3", gives foreground_01. For example, "2" gives
        // background.
        ColorRole role = ColorRole.foreground_01;

        if (value != null) {
            switch (value) {
                case "0":
                    role = ColorRole.foreground_01;
                    break;
                case "1":
                    role = ColorRole.foreground_02;
                    break;
                case "2":
                    role = ColorRole.background;
                    break;
                case "3":
                    role = ColorRole.link;
                    break;
            }
        }

        return role;
    }


    public static ColorArea readArea(Context context, AttributeSet attrs)
    {
        // With null as the default, this returns null when attrs is null or the attribute is
        // unset. parseArea, by contrast, never returns null.
        return readAreaOr(context, attrs, null);
    }

    public static ColorArea readAreaOr(Context context, AttributeSet attrs, ColorArea defaultColorArea)
    {
        if (attrs != null) {
            // In the Palette styleable, index 0 holds the area, 1 the role and 2 the boolean flag.
            // The value is read out before the TypedArray is recycled, as recycling requires.
            TypedArray a = context.obtainStyledAttributes(attrs, io.drarino.tokui.R.styleable.Palette);
            String value = a.getString(0);
            a.recycle();
            if (value != null) {
                // Only a present attribute replaces the default. A present but unrecognised value
                // still becomes primary through parseArea.
                defaultColorArea = parseArea(value);
            }
        }

        return defaultColorArea;
    }

    public static ColorRole readRole(Context context, AttributeSet attrs)
    {
        return readRoleOr(context, attrs, null);
    }

    public static ColorRole readRoleOr(Context context, AttributeSet attrs, ColorRole defaultColorRole)
    {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, io.drarino.tokui.R.styleable.Palette);
            String value = a.getString(1);
            a.recycle();
            if (value != null) {
                // The same rule as for areas: an unset attribute keeps the default, while an
                // unknown value becomes foreground_01.
                defaultColorRole = parseRole(value);
            }
        }

        return defaultColorRole;
    }

    public static boolean readBooleanFlag(Context context, AttributeSet attrs)
    {
        boolean flag = false;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, io.drarino.tokui.R.styleable.Palette);
            // A missing attrs object or an unset attribute reads as false.
            flag = a.getBoolean(2, false);
            a.recycle();
        }

        return flag;
    }

    //--------------

    /**
     * If a view in the ViewTree implements ColorAreaAdaptable, then the
     * color area is applied to it. If the view does not implement
     * ColorAreaAdaptable or does not accept the color area, then its
     * children will be traversed for an implementing view.
     *
     * @param parentView The starting view to examine
     * @param colorArea The color area that will be applied.
     */
    public static void applyColorArea(ViewGroup parentView, ColorArea colorArea)
    {
        // The walk starts at the children, so parentView itself is never offered the area, even if
        // it implements ColorAreaAdaptable.
        if (parentView != null && colorArea != null) {
            int numChildren = parentView.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                View v = parentView.getChildAt(i);
                boolean appliedArea = false;

                if (v instanceof ColorAreaAdaptable) {
                    // A view that accepts the area stops the descent into its own subtree, but its
                    // siblings are still visited.
                    if (((ColorAreaAdaptable) v).setColorArea(colorArea)) {
                        appliedArea = true;
                    }
                }

                // Keep traversing until we find a view that accept color area.
                if (!appliedArea && v instanceof ViewGroup) {
                    applyColorArea((ViewGroup) v, colorArea);
                }
            }
        }
    }
}
