/*
 * Frame layout that paints its background from a theme color area and role read from its XML
 * attributes. When its traversal flag is set, it also passes the area on through
 * ThemeColors.applyColorArea after inflation.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.drarino.tokui.util.ThemeColors;

public class ColoredFrameLayout extends FrameLayout implements ColorAreaAdaptable {

    private ThemeColors.ColorArea mColorArea = null;
    private ThemeColors.ColorRole mColorAreaLayer = null;
    private boolean mColorTraversal = false;

    public ColoredFrameLayout(Context context) {
        super(context);
        init(null);
    }

    public ColoredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ColoredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mColorArea = ThemeColors.readArea(getContext(), attrs);
        mColorAreaLayer = ThemeColors.readRole(getContext(), attrs);
        mColorTraversal = ThemeColors.readBooleanFlag(getContext(), attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the area read from XML to this layout itself before any traversal.
        setColorArea(mColorArea);
        if (mColorTraversal) {
            ThemeColors.applyColorArea(this, mColorArea);
        }
    }

    @Override
    public boolean setColorArea(ThemeColors.ColorArea colorArea) {
        // Does nothing unless both the given area and the role from XML are set. The passed area
        // is used but not stored, and the result is always false.
        if ((colorArea != null) && (mColorAreaLayer != null)) {
            setBackgroundColor(ThemeColors.resolveColor(getContext(), colorArea, mColorAreaLayer));
        }
        return false;
    }
}
