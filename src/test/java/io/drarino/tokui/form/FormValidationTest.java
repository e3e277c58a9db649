/*
 * Checks the form validators and FormManager on DrarinoFormEditText fields built in a bare
 * Activity. The field helper sets a hint, text and validators, and each test reads getError
 * directly or calls FormManager.validate. The expected messages show that the hint is used as the
 * field's name and that the first validator that fails gives the message.
 */
package io.drarino.tokui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.drarino.tokui.form.validators.EmptyValidator;
import io.drarino.tokui.form.validators.LengthRangeValidator;
import io.drarino.tokui.form.validators.MinLengthValidator;
import io.drarino.tokui.form.validators.RegexValidator;

/** The form rules that sign-in and create-account rest on, through the form fields and FormManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormValidationTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A bare Activity serves only as the views' context; the Config keeps the plain
        // Application.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DrarinoFormEditText field(String hint, String text, FormValidator... validators) {
        DrarinoFormEditText field = new DrarinoFormEditText(activity);
        field.setHint(hint);
        field.setText(text);
        // Validators are added in the order given, and that order decides which message wins.
        for (FormValidator validator : validators) {
            field.addValidator(validator);
        }
        return field;
    }

    @Test
    public void firstFailingValidatorGivesTheMessage() {
        // "   " fails EmptyValidator, so the regex message is not reached; "a@b" passes the empty
        // check but fails the regex; "a@bc" passes both.
        DrarinoFormEditText email = field("Email", "   ", EmptyValidator.create(), RegexValidator.create(activity));
        assertEquals("Email is required", email.getError());
        email.setText("a@b");
        assertEquals("Email is not valid", email.getError());
        email.setText("a@bc");
        assertNull(email.getError());
    }

    @Test
    public void lengthRulesCountTrimmedTextAndNameTheBound() {
        // " short  " trims to 5 characters, fewer than 8, so the minimum message appears.
        assertEquals("Password must be at least 8 characters",
                field("Password", " short  ", MinLengthValidator.create(8)).getError());
        // 7 characters is above the upper bound of 5; with equal bounds (4, 4) the message says
        // "exactly", and 4 characters pass.
        assertEquals("Code must be at most 5 characters",
                field("Code", "abcdefg", new LengthRangeValidator(2, 5)).getError());
        assertEquals("Pin must be exactly 4 characters",
                field("Pin", "abc", new LengthRangeValidator(4, 4)).getError());
        assertNull(field("Pin", "abcd", new LengthRangeValidator(4, 4)).getError());
    }

    @Test
    public void formManagerEnablesButtonsOnlyWhenEveryFieldPasses() {
        FormManager form = new FormManager(activity, new ScrollView(activity));
        // With controlsButtons set, validate also sets whether the added buttons are enabled.
        form.controlsButtons = true;
        Button submit = new Button(activity);
        form.addButton(submit);
        DrarinoFormEditText email = field("Email", "a@bc", RegexValidator.create(activity));
        DrarinoFormEditText password = field("Password", "abc", MinLengthValidator.create(8));
        form.addField(email);
        form.addField(password);

        // The password "abc" fails the 8-character minimum, so the form fails and submit is
        // disabled; "long enough" has 11 characters and makes both fields pass.
        assertFalse(form.validate(false));
        assertFalse(submit.isEnabled());

        password.setText("long enough");
        assertTrue(form.validate(false));
        assertTrue(submit.isEnabled());
    }
}
