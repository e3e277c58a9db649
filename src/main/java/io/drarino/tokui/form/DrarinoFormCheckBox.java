/*
 * A check box that a form manager can validate, style and track as touched. It keeps validators in
 * the order they were added. getError runs them in that order and returns the first non-null
 * message, or null when all pass or none were added. setState only reacts to the error state, and
 * then only by playing the wiggle animation when asked to animate. Other states leave the view as
 * it is.
 */
package io.drarino.tokui.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;

import com.kenmore.airconditioner.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class DrarinoFormCheckBox extends CheckBox implements FormField {

    private ArrayList<TextWatcher> textWatchers = null;
    /**
     * Only markTouched sets this, and nothing in this class clears it again.
     */
    boolean touched = false;
    List<FormValidator> validators;

    public DrarinoFormCheckBox(Context context)  {
        super(context);
        initValidators();
    }

    public DrarinoFormCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValidators();
    }

    public DrarinoFormCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initValidators();
    }

    /**
     * Every constructor calls this after super, so the list exists before addValidator or getError
     * can run.
     */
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
            if (animate) {
                final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wiggle);
                startAnimation(animation);
            }
        }
    }

    public void addValidator(FormValidator validator) {
        validators.add(validator);
    }

    @Override
    public boolean isTouched() {
        return touched;
    }

    @Override
    public void markTouched() {
        touched = true;
    }

}
