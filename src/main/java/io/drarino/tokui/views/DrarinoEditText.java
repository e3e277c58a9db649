/*
 * Text field with an attribute-driven typeface, plus helpers that detect a finishing keyboard
 * action and hide or show the soft keyboard.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import io.drarino.tokui.util.FontLoader;

public class DrarinoEditText extends EditText {

    public DrarinoEditText(Context context) {
        super(context);
        init(null);
    }

    public DrarinoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DrarinoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setTypeface(FontLoader.loadFromAttributes(getResources(), attrs));
    }

    /**
     * Returns true for Done, Unspecified or Next actions when there is no key event, as with the
     * on-screen action button, or on key down. Key up returns false, so a hardware Enter counts
     * once.
     */
    static public boolean isDone(int actionId, KeyEvent event) {
        boolean done = false;

        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_NEXT:
                if ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    done = true;
                }
                break;
        }

        return done;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }

    public void showKeyboard() {
        // Focus is requested first because the input method attaches to the focused view;
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

}
