/*
 * A validator that checks the trimmed length of an edit text against a minimum and a maximum and
 * chooses one of three error formats. Each format receives the field's hint and the limit that was
 * broken. Fields that are not edit texts pass.
 */
package io.drarino.tokui.form.validators;

import android.widget.EditText;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.form.FormField;
import io.drarino.tokui.form.FormValidator;

public class LengthRangeValidator implements FormValidator
{
	private int minLength = 0;
	private int maxLength = 0;
	private int minErrorStringResId = R.string.form_error_min_length;
	private int maxErrorStringResId = R.string.form_error_max_length;
	private int exactErrorStringResId = R.string.form_error_exact_length;


	public LengthRangeValidator(int min, int max) {
		minLength = min;
		maxLength = max;
	}

	public LengthRangeValidator(int min, int max, int minErrorStringResId, int maxErrorStringResId, int exactErrorStringResId) {
		minLength = min;
		maxLength = max;
		this.minErrorStringResId = minErrorStringResId;
		this.maxErrorStringResId = maxErrorStringResId;
		this.exactErrorStringResId = exactErrorStringResId;
	}


	public int getTextLength(EditText editText) {
		return editText.getText().toString().trim().length();
	}


	@Override
	public String validate(final FormField field) {
		if (field instanceof EditText) {
			EditText editText = (EditText) field;

			int length = getTextLength(editText);

			int errorResId = 0;

			// compareLength changes only in the too-long case, so both the exact message and the
			// too-short message report minLength.
			int compareLength = minLength;

			// With min 3 and max 5, length 2 gives the min message with 3, length 6 gives the max
			// message with 5, and lengths 3 to 5 pass. With min and max both 4, any length other
			// than 4 gives the exact message with 4.
			if (minLength != maxLength) {
				if (length < minLength) {
					errorResId = minErrorStringResId;
				} else if (length > maxLength) {
					errorResId = maxErrorStringResId;
					compareLength = maxLength;
				}
			}
			else {
				if (length != minLength) {
					errorResId = exactErrorStringResId;
				}
			}

			// Zero here means no error, so a resource id of 0 passed to the long constructor never
			// reports its case.
			if (errorResId != 0) {
				return String.format(editText.getResources().getString(errorResId), editText.getHint(), compareLength);
			}
		}

		return null;
	}
}
