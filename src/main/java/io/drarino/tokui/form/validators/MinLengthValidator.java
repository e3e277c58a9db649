/*
 * A validator that fails an edit text whose trimmed text is shorter than a minimum, using either a
 * default error string or one the caller chooses.
 */
package io.drarino.tokui.form.validators;

import android.widget.EditText;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.form.FormField;
import io.drarino.tokui.form.FormValidator;

public class MinLengthValidator implements FormValidator
{
	private int minLength = 0;
	private int errorResId = 0;

	public static MinLengthValidator create(int minLength) {
		return createWithError(minLength, R.string.form_error_min_length);
	}

	/**
	 * The format receives the hint and then minLength. For example, with minLength 8, the text
	 * "abc " trims to 3 characters and fails.
	 */
	public static MinLengthValidator createWithError(int minLength, int errorResId) {
		MinLengthValidator validator= new MinLengthValidator();

		validator.minLength = minLength;
		validator.errorResId = errorResId;

		return validator;
	}

	@Override
	public String validate(final FormField field) {
		if (field instanceof EditText) {
			EditText editText = (EditText) field;

			String text = editText.getText().toString().trim();

			// A minLength of 0 or less never fails.
			if (text.length() < minLength) {
				return String.format(editText.getResources().getString(errorResId), editText.getHint(), minLength);
			}
		}

		return null;
	}
}
