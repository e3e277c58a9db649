/*
 * Coordinates a list of form fields, a list of buttons and one shared error popup. addField
 * registers a field, and for the edit text and check box types it attaches focus, text or checked
 * listeners that call updateField on each change. updateField checks that one field and styles it.
 * It then either disables the buttons, when controlsButtons is set, or re-runs validate over every
 * field. validate styles all fields, opens the popup for at most one touched invalid field when
 * asked, and sets the buttons from the overall result. removeField and clearAll detach those
 * listeners again.
 */
package io.drarino.tokui.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class FormManager {

    private List<FormField> fields = null;
    private List<Button> buttons;
    private ErrorPopup popup;
    private ScrollView scrollView;

    public boolean controlsButtons = false;	// If true, will enable/disable all buttons on isValid value
    public boolean enableOnValid = false;	// If true, will enable all buttons whenever a field is updated


    public FormManager(Context context, ScrollView scrollView) {
        initialize(context, scrollView);
    }

    private void initialize(Context context, ScrollView scrollView) {
        fields = new ArrayList<>();
        buttons = new ArrayList<>();
        popup = new ErrorPopup(context);
        this.scrollView = scrollView;
    }


    /**
     * This does nothing unless controlsButtons is true. Otherwise the buttons keep whatever state
     * enableOnValid or the caller gave them.
     */
    private void setButtonsEnabled(boolean isValid) {
        if (controlsButtons) {
            for (Button button : buttons) {
                button.setEnabled(isValid);
            }
        }
    }

    /**
     * validate only gives the error style and popup to touched fields. Calling this before
     * validateAndShowErrors therefore lets untouched fields report their errors too.
     */
    public void markAllTouched() {
        for (FormField field : fields) {
            field.markTouched();
        }
    }

    public void addButton(Button button) {
        buttons.add(button);
    }


    public void addField(FormField field) {
        // A null field is ignored. Adding the same field twice lists it twice and replaces its
        // focus listener, and for an edit text it stacks a second text watcher.
        if (field != null) {
            fields.add(field);

            final FormManager manager = this;

            if (field instanceof DrarinoFormEditText) {

                final DrarinoFormEditText editText = (DrarinoFormEditText) field;

                // hasFocus is passed as the touched flag. Leaving an invalid field calls
                // updateField with false, which gives it the error state. Entering it gives the
                // warning state.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        manager.updateField(editText, hasFocus);
                    }
                });

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit counts as touched, so an invalid field shows the warning
                        // state, not the error state, while it is being typed in.
                        manager.updateField(editText, true);
                    }
                });
            }

            if (field instanceof DrarinoFormCheckBox) {
                final DrarinoFormCheckBox checkBox = (DrarinoFormCheckBox) field;
                checkBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        manager.updateField(checkBox, hasFocus);
                    }
                });


                // This replaces any checked listener already on the box. removeField and clearAll
                // set it back to null.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        manager.updateField(checkBox, true);
                    }
                });


            }
        }
    }

    /**
     * The touched argument, not the field's flag, picks the style. True gives WARNING to an
     * invalid field and hides the popup if it is anchored there; false gives ERROR. The field is
     * marked touched either way.
     */
    public void updateField(FormField field, final boolean touched) {
        String error = field.getError();


        field.markTouched();

        // With enableOnValid set, every update first enables the buttons. An invalid result
        // disables them again only if controlsButtons is also set.
        if (enableOnValid) {
            for (Button button : buttons) {
                button.setEnabled(true);
            }
        }

        if (error != null) {
            if (touched) {
                field.setState(FormField.FieldState.WARNING, false);
                // The anchor may be null. Calling equals on the field keeps that case false.
                if (field.equals(popup.getAnchor())) {
                    popup.hideError();
                }
            } else {
                field.setState(FormField.FieldState.ERROR, false);
            }
            setButtonsEnabled(false);
        } else {
            field.setState(FormField.FieldState.NORMAL, false);
            if (field.equals(popup.getAnchor())) {
                popup.hideError();
            }
            // A valid field re-checks the whole form without popups or animation, so the buttons
            // reflect every field, not only this one.
            validate(false);
        }
    }

    /**
     * analyzeTouched serves both as the animate flag and as permission to open the popup.
     * Untouched invalid fields still make the result false, but their state is not changed.
     */
    public boolean validate(boolean analyzeTouched) {
        boolean isValid = true;

        for (FormField field : fields) {
            String error = field.getError();

            if (error != null) {
                isValid = false;

                if (field.isTouched()) {
                    field.setState(FormField.FieldState.ERROR, analyzeTouched);

                    // only one popup is shown at a time
                    if (analyzeTouched && !popup.isErrorShowing() && field instanceof View) {
                        // With no popup open, the first touched invalid field in list order gets
                        // it. Later invalid fields only get the error state.
                        popup.showError(field, error);
                        isValid = false;
                    }
                }
            }
            else {
                // Valid fields are reset to NORMAL whether or not they were touched.
                field.setState(FormField.FieldState.NORMAL, analyzeTouched);
            }
        }

        setButtonsEnabled(isValid);

        return isValid;
    }

    public boolean validateAndShowErrors() {
        return validate(true);
    }


    /**
     * Edit text and check box listeners are detached even when the field was never added.
     * Returns true only if the field was in the list.
     */
    public boolean removeField(FormField field) {
        if (field instanceof DrarinoFormEditText) {
            final DrarinoFormEditText editText = (DrarinoFormEditText) field;
            editText.setOnFocusChangeListener(null);
            // clearWatchers removes every text watcher tracked by the field, including ones added
            // by other code, not only the one attached in addField.
            editText.clearWatchers();
        }
        if (field instanceof DrarinoFormCheckBox) {
            final DrarinoFormCheckBox checkBox = (DrarinoFormCheckBox) field;
            checkBox.setOnFocusChangeListener(null);
            checkBox.setOnCheckedChangeListener(null);
        }

        // List.remove drops only the first equal entry, so a field added twice stays listed once
        // more.
        return fields.remove(field);
    }


    public void dismissError() {
        popup.hideError();
    }

    /**
     * Detaches edit text and check box listeners, forgets every field and hides the popup.
     * Registered buttons are kept.
     */
    public void clearAll() {
        for (FormField field : fields) {
            if (field instanceof DrarinoFormEditText) {
                DrarinoFormEditText editText = (DrarinoFormEditText) field;

                editText.setOnFocusChangeListener(null);
                editText.clearWatchers();
            }
            if (field instanceof DrarinoFormCheckBox) {
                DrarinoFormCheckBox checkBox = (DrarinoFormCheckBox) field;

                checkBox.setOnFocusChangeListener(null);
                checkBox.setOnCheckedChangeListener(null);
            }
        }
        fields.clear();


        popup.hideError();
    }

}
