/*
 * Plain view whose background color is resolved from the theme color area and role given in its
 * XML attributes, and applied once inflation finishes.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.drarino.tokui.util.ThemeColors;

public class ColoredView extends View implements ColorAreaAdaptable {

    private ThemeColors.ColorArea mColorArea = null;
    private ThemeColors.ColorRole mColorAreaLayer = null;

    public ColoredView(Context context) {
        super(context);
        init(null);
    }

    public ColoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ColoredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mColorArea = ThemeColors.readArea(getContext(), attrs);
        mColorAreaLayer = ThemeColors.readRole(getContext(), attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the XML area. A view built in code is never inflated, so this call happens only
        // when the view comes from XML.
        setColorArea(mColorArea);
    }

    @Override
    public boolean setColorArea(ThemeColors.ColorArea colorArea) {
        // A missing area or role leaves the background as it is, and the return value is false
        // either way.
        if ((colorArea != null) && (mColorAreaLayer != null)) {
            setBackgroundColor(ThemeColors.resolveColor(getContext(), colorArea, mColorAreaLayer));
        }
        return false;
    }
}
