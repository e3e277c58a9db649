/*
 * A form input that reports its first validation error, takes a display state and tracks whether
 * it has been touched.
 */
package io.drarino.tokui.form;

public interface FormField
{
	public enum FieldState {
		ERROR,
		WARNING,
		CORRECT,
		NORMAL,
	}

	public String getError();
	public void setState(FormField.FieldState state, boolean animate);
	public boolean isTouched();
	public void markTouched();
}
