/*
 * Contract for views that recolor themselves from a theme color area.
 */
package io.drarino.tokui.views;

import io.drarino.tokui.util.ThemeColors;

public interface ColorAreaAdaptable {
    boolean setColorArea(ThemeColors.ColorArea colorArea);
}
