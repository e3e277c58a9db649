/*
 * Checks one form field and returns an error message, or null when it passes.
 */
package io.drarino.tokui.form;

public interface FormValidator
{
	public String validate(FormField field);
}
