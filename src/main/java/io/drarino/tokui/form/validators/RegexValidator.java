/*
 * A validator that fails an edit text whose trimmed text does not fully match a pattern. The
 * message is the form_error_regex string filled with the hint.
 */
package io.drarino.tokui.form.validators;

import android.content.Context;
import android.widget.EditText;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.form.FormField;
import io.drarino.tokui.form.FormValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexValidator implements FormValidator
{
	private String pattern = "";
	/**
	 * The error text is read from this context, not from the field's own resources.
	 */
	Context context;

	public static RegexValidator create(Context context) {
		// The default pattern needs at least one character, an at sign, then at least two more
		// characters. So "a@bc" passes and "a@b" fails.
		return createWithPattern(context, ".{1,}@.{2,}");
	}

	public static RegexValidator createWithPattern(Context context, String pattern) {
		RegexValidator validator= new RegexValidator();

		validator.context = context;
		validator.pattern = pattern;

		return validator;
	}

	@Override
	public String validate(final FormField field) {
		if (field instanceof EditText) {
			EditText editText = (EditText) field;

			String text = editText.getText().toString().trim();

			// The pattern is compiled on every call, so an invalid pattern string throws
			// PatternSyntaxException here, not when the validator is created.
			Pattern pattern = Pattern.compile(this.pattern);
			Matcher matcher = pattern.matcher(text);

			// matches requires the whole trimmed text to match, not just part of it.
			if (!matcher.matches()) {
				return String.format(context.getString(R.string.form_error_regex), editText.getHint());
			}
		}

		return null;
	}
}
