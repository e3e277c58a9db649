/*
 * HTML text view that takes a theme color area and role from its XML attributes. Once inflated, it
 * applies the resolved color as the text color or as the background, depending on the role.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;

import io.drarino.tokui.util.ThemeColors;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ColoredHtmlTextView extends HtmlTextView implements ColorAreaAdaptable {

    private ThemeColors.ColorArea mColorArea = null;
    private ThemeColors.ColorRole mColorAreaLayer = null;

    public ColoredHtmlTextView(final Context context) {
        super(context);
        init(null);
    }

    public ColoredHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ColoredHtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        setColorArea(mColorArea);
    }

    @Override
    public boolean setColorArea(ThemeColors.ColorArea colorArea) {
        // The null checks also keep the switch from running on a null role, which would throw.
        if ((colorArea != null) && (mColorAreaLayer != null)) {

            // Both foreground roles color the text, background colors the view behind it, and any
            // other role leaves the view unchanged.
            switch (mColorAreaLayer) {
                case foreground_01:
                case foreground_02:
                    setTextColor(ThemeColors.resolveColor(getContext(), colorArea, mColorAreaLayer));
                    break;

                case background:
                    setBackgroundColor(ThemeColors.resolveColor(getContext(), colorArea, mColorAreaLayer));
                    break;
            }
        }
        // Always returns false, whether or not a color was applied.
        return false;
    }
}
