/*
 * A validator that fails an unchecked check box with the form_error_selected string.
 */
package io.drarino.tokui.form.validators;

import android.widget.CheckBox;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.form.FormField;
import io.drarino.tokui.form.FormValidator;

public class CheckedValidator implements FormValidator
{

    public static CheckedValidator create() {
        return new CheckedValidator();
    }

    @Override
    public String validate(FormField field) {
        // Any field that is not a check box passes, so this validator never reports an error on an
        // edit text.
        if (field instanceof CheckBox) {
            CheckBox displayedField = (CheckBox)field;
            if(!displayedField.isChecked()){
                return displayedField.getResources().getString(R.string.form_error_selected);
            }
        }

        return null;
    }
}
