/*
 * An edit text that a form manager can validate, style and track as touched. It also keeps its own
 * list of the text watchers added to it, so they can be removed together. getError returns the
 * first non-null message from its validators, in the order they were added. setState picks a
 * background drawable for the state: the error one, with an optional wiggle; the warning one, with
 * compound drawables cleared; or, for other states, the warning one when focused and the plain one
 * when not. The overridden add and remove watcher methods keep the local list in step with the
 * view's listeners, and clearWatchers relies on that list.
 */
package io.drarino.tokui.form;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.views.DrarinoEditText;

import java.util.ArrayList;
import java.util.List;

public class DrarinoFormEditText extends DrarinoEditText implements FormField {

    /**
     * This list stays null until the first addTextChangedListener call, and clearWatchers sets it
     * back to null.
     */
    private ArrayList<TextWatcher> textWatchers = null;
    boolean touched = false;
    List<FormValidator> validators;

    public DrarinoFormEditText(Context context)  {
        super(context);
        initValidators();
    }

    public DrarinoFormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValidators();
    }

    public DrarinoFormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initValidators();
    }

    private void initValidators() {
        validators = new ArrayList<>();
    }

    @Override
    public String getError() {
        String error = null;

        for (FormValidator validator : validators) {
            error = validator.validate(this);
            if (error != null) {
                return error;
            }
        }

        return error;
    }

    @Override
    public void setState(FieldState state, boolean animate) {
        if (FieldState.ERROR.equals(state)) {
            setBackgroundResource(R.drawable.edittext_form_background_error);
            if (animate) {
                final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
                startAnimation(animation);
            }
        }
        else if (FieldState.WARNING.equals(state)) {
            setBackgroundResource(R.drawable.edittext_form_background_warning);

            // Remove icon if there
            setCompoundDrawables(null, null, null, null);
        }
        else {
            // CORRECT and NORMAL both land here. A focused field keeps the warning background, and
            // only an unfocused one returns to the plain form background.
            if (hasFocus()) {
                setBackgroundResource(R.drawable.edittext_form_background_warning);
            }
            else {
                setBackgroundResource(R.drawable.edittext_formbackground);
            }
        }
    }

    public void addValidator(FormValidator validator) {
        validators.add(validator);
    }


    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The list is created lazily, so a field that never gets a watcher holds no list.
        if (textWatchers == null) {
            textWatchers = new ArrayList<>();
        }

        textWatchers.add(watcher);

        super.addTextChangedListener(watcher);
    }

    @Override
    public boolean isTouched() {
        return touched;
    }

    @Override
    public void markTouched() {
        touched = true;
    }

    public void clearWatchers() {
        if (textWatchers != null) {
            for (TextWatcher watcher : textWatchers) {
                // super is called directly because the override below would remove entries from
                // textWatchers while it is being iterated, which throws
                // ConcurrentModificationException.
                super.removeTextChangedListener(watcher);
            }
            textWatchers.clear();
            textWatchers = null;
        }
    }

    /**
     * Text with only whitespace counts as empty: "  " trims to length 0.
     */
    public boolean isEmpty() {
        return getText().toString().trim().length() == 0;
    }


    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (textWatchers != null) {
            // indexOf matches by equals and only the first equal entry is dropped. A watcher added
            // twice needs two removals to leave the list.
            int i = textWatchers.indexOf(watcher);
            if (i >= 0) {
                textWatchers.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

}
