/*
 * Plain button whose typeface is loaded from its XML attributes, or from a null attribute set when
 * it is built in code.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import io.drarino.tokui.util.FontLoader;

public class DrarinoButton extends Button {

    public DrarinoButton(Context context) {
        super(context);
        init(null);
    }

    public DrarinoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DrarinoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Runs from every constructor, after the superclass has set up the text view.
        setTypeface(FontLoader.loadFromAttributes(getResources(), attrs));
    }
}
