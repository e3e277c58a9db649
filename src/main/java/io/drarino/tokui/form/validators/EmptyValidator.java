/*
 * A validator that fails an edit text whose trimmed text is empty and passes any other field.
 */
package io.drarino.tokui.form.validators;

import android.widget.EditText;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.form.FormField;
import io.drarino.tokui.form.FormValidator;

public class EmptyValidator implements FormValidator
{
	public static EmptyValidator create() {
		return new EmptyValidator();
	}

	@Override
	public String validate(final FormField field) {
		if (field instanceof  EditText) {

			EditText editText = (EditText) field;

			String text = editText.getText().toString().trim();

			if (text.isEmpty()) {
				// The field's hint fills the format string. A field with no hint passes null,
				// which String.format prints as "null".
				return String.format(editText.getResources().getString(R.string.form_error_empty), editText.getHint());
			}
		}

		return null;
	}
}
