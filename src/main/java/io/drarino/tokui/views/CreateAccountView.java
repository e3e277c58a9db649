/*
 * A FrameLayout screen that collects name, email and password plus an optional terms checkbox,
 * validates them through a FormManager and hands account creation to a CreateAccountPresenter.
 * onFinishInflate binds the child views, builds the form with its validators and decides which
 * optional parts to show. For the ASSURELINK provider the name fields are hidden and their
 * references nulled, which is why every name access checks for null. Submission runs from the
 * button or the password field's done action into onClickCreateAccount, which disables the button
 * until showError enables it again. Callers get the outcome from getObservable, which emits once
 * when finishWithResult runs; stop then clears the form and detaches the view.
 */
package io.drarino.tokui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.form.DrarinoFormCheckBox;
import io.drarino.tokui.form.DrarinoFormEditText;
import io.drarino.tokui.form.FormField;
import io.drarino.tokui.form.FormManager;
import io.drarino.tokui.form.validators.CheckedValidator;
import io.drarino.tokui.form.validators.EmptyValidator;
import io.drarino.tokui.form.validators.MinLengthValidator;
import io.drarino.tokui.form.validators.RegexValidator;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.presenters.CreateAccountPresenter;
import io.drarino.tokui.presenters.SignInPresenter;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class CreateAccountView extends FrameLayout implements ScreenController {

    @Bind(R.id.scroll_container)
    ScrollView mScrollContainer;

    @Bind(R.id.create_account_firstname_text)
    DrarinoFormEditText mCreateAccountFirstNameEditText;

    @Bind(R.id.create_account_lastname_text)
    DrarinoFormEditText mCreateAccountLastNameEditText;

    @Bind(R.id.create_account_user_text)
    DrarinoFormEditText mCreateAccountUserEditText;

    @Bind(R.id.create_account_password_text)
    DrarinoFormEditText mCreateAccountPasswordEditText;

    @Bind(R.id.create_account_button)
    DrarinoButton mCreateAccountButton;

    @Bind(R.id.create_account_progress)
    View mProgress;

    @Bind(R.id.accept_tos)
    DrarinoFormCheckBox mTosCheckBox;

    @Bind(R.id.create_account_password_requirements)
    HtmlTextView mPasswordRequirementsText;

    @Bind(R.id.create_account_tos)
    HtmlTextView mCreateAccountTosText;

    private CreateAccountPresenter mPresenter;
    /**
     * Carries the single account-creation result; a subscriber attached after finishWithResult
     * receives only the completion.
     */
    private PublishSubject<SignInPresenter.SignInResult> mCreateAccountSubject = PublishSubject.create();
    /**
     * Set only while an error dialog is showing, and cleared when that dialog's observable
     * terminates; showError checks it to avoid stacking dialogs.
     */
    private PopupDialog mErrorAlert;
    private FormManager mForm;

    public CreateAccountView(Context context) {
        super(context);
    }

    public CreateAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with attachToRoot false so inflate returns the layout root itself rather than
     * parent, then adds it manually; the cast requires the layout's root to be a
     * CreateAccountView.
     */
    public static CreateAccountView newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_create_account, parent, false);
        parent.addView(view);

        return (CreateAccountView)view;
    }

    /**
     * Copies the text into a SpannableString and swaps each URLSpan for a URLSpanNoUnderline with
     * the same URL and range, then sets the copy back. For example, a link covering characters 7
     * to 12 is removed and re-added at 7 to 12, so it still opens the same URL but draws without
     * an underline. Text with no links is set back unchanged.
     */
    private void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * The result is sent before onCompleted because a PublishSubject ignores items after
     * completion; stop then clears the form and removes this view from its parent.
     */
    public void finishWithResult(SignInPresenter.SignInResult result) {
        mCreateAccountSubject.onNext(result);
        mCreateAccountSubject.onCompleted();
        stop();
    }

    public String getEmail() {
        return mCreateAccountUserEditText.getText().toString().trim();
    }

    public String getFirstName() {
        // Returns null instead of text when onFinishInflate dropped the name fields for
        // ASSURELINK.
        if (mCreateAccountFirstNameEditText != null)
            return mCreateAccountFirstNameEditText.getText().toString().trim();
        else
            return null;
    }

    public String getLastName() {
        if (mCreateAccountLastNameEditText != null)
            return mCreateAccountLastNameEditText.getText().toString().trim();
        else
            return null;
    }

    public Observable<SignInPresenter.SignInResult> getObservable() {
        return mCreateAccountSubject;
    }

    public String getPassword() {
        return mCreateAccountPasswordEditText.getText().toString().trim();
    }

    public void hideProgress() {
        mProgress.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @OnClick(R.id.create_account_button)
    public void onClickCreateAccount() {
        // All fields are marked touched first, and submission goes ahead only if validation
        // passes; on failure the button stays enabled and nothing is sent.
        mForm.markAllTouched();
        if(mForm.validateAndShowErrors()) {
            if (mCreateAccountFirstNameEditText != null)
                mCreateAccountFirstNameEditText.clearFocus();

            if (mCreateAccountLastNameEditText != null)
                mCreateAccountLastNameEditText.clearFocus();

            mCreateAccountUserEditText.clearFocus();
            mCreateAccountPasswordEditText.clearFocus();
            mCreateAccountPasswordEditText.hideKeyboard();

            // The button stays disabled while the presenter works; showError is the path here that
            // enables it again.
            mCreateAccountButton.setEnabled(false);
            mPresenter.createAccount();
        }
    }

    @OnEditorAction(R.id.create_account_password_text)
    public boolean onEditorActionLogin(DrarinoFormEditText v, int actionId, KeyEvent event) {
        // Only a done action from the password field submits; that field is updated in the form
        // first, then the same path as the button runs. Returning true consumes every editor
        // action, done or not.
        if (DrarinoFormEditText.isDone(actionId, event)) {
            if (v.getId() == R.id.create_account_password_text) {
                mForm.updateField(v, false);
                onClickCreateAccount();
            }
        }

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields are null until binding, so this must precede every field use below.
        ButterKnife.bind(this);

        AppPreferences.clearSession(getContext());

        mPresenter = new CreateAccountPresenter(this);

        mForm = new FormManager(getContext(), mScrollContainer);

        // Under ASSURELINK the name fields are hidden, nulled and never added to the form, so
        // later code must null-check them and no name validation takes place.
        if (AccountServiceProvider.getServiceType() == AppSettings.CloudProvider.ASSURELINK) {
            mCreateAccountFirstNameEditText.setVisibility(View.GONE);
            mCreateAccountFirstNameEditText = null;
            mCreateAccountLastNameEditText.setVisibility(View.GONE);
            mCreateAccountLastNameEditText = null;
        } else {
            mCreateAccountFirstNameEditText.addValidator(EmptyValidator.create());
            mForm.addField(mCreateAccountFirstNameEditText);
            mCreateAccountLastNameEditText.addValidator(EmptyValidator.create());
            mForm.addField(mCreateAccountLastNameEditText);
        }

        mCreateAccountUserEditText.addValidator(EmptyValidator.create());
        mCreateAccountUserEditText.addValidator(RegexValidator.create(getContext()));
        mForm.addField(mCreateAccountUserEditText);

        mCreateAccountPasswordEditText.addValidator(EmptyValidator.create());
        // This minimum length of 6 and the "6" formatted into the requirements text below are
        // separate literals; changing only one makes the hint disagree with the check.
        mCreateAccountPasswordEditText.addValidator(MinLengthValidator.create(6));
        mForm.addField(mCreateAccountPasswordEditText);

        String htmlString = getResources().getString(R.string.create_account_password_requirements_html);
        // An empty requirements resource hides the text view instead of showing blank HTML.
        if (!htmlString.isEmpty()) {
            mPasswordRequirementsText.setRemoveFromHtmlSpace(true);
            htmlString = String.format(htmlString, Integer.toString(6));
            mPasswordRequirementsText.setHtml(htmlString);
        } else {
            mPasswordRequirementsText.setVisibility(View.GONE);
        }

        htmlString = getResources().getString(R.string.create_account_tos_label);
        // The terms checkbox is validated and added to the form only when its label resource is
        // non-empty. Otherwise both the checkbox and its label are hidden and acceptance is not
        // required.
        if (!htmlString.isEmpty()) {
            mTosCheckBox.addValidator(CheckedValidator.create());
            mForm.addField((FormField) mTosCheckBox);
            mCreateAccountTosText.setHtml(htmlString);
            stripUnderlines(mCreateAccountTosText);
        } else {
            mTosCheckBox.setVisibility(View.GONE);
            mCreateAccountTosText.setVisibility(View.GONE);
        }

        mForm.addButton(mCreateAccountButton);
        mForm.validateAndShowErrors();

        Analytics.trackEvent("Startup");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void showError(String message) {
        // A null message falls back to the generic login error string.
        if (message == null)
            message = getResources().getString(R.string.error_login_generic);

        // Only one dialog shows at a time: while mErrorAlert is set, a further error skips the
        // dialog. Clearing the reference after the dialog's observable terminates lets the next
        // error open a new one.
        if (mErrorAlert == null) {
            mErrorAlert = PopupDialog.create((ViewGroup) getParent())
                    .setMessage(message)
                    .addButton(R.id.ok_button, R.string.button_title_ok)
                    .show();

            mErrorAlert.getObservable()
                    .doAfterTerminate(new Action0() {
                        @Override
                        public void call() {
                            mErrorAlert = null;
                        }
                    })
                    .subscribe();
        }

        // Runs for every error, whether or not a dialog opened, undoing the disable from
        // onClickCreateAccount and validating again.
        mCreateAccountButton.setEnabled(true);
        mForm.validateAndShowErrors();
    }

    public void showProgress() {
        mProgress.setVisibility(VISIBLE);
    }

    @Override
    public void start() {
        // Under ASSURELINK there is no first-name field, so no keyboard is requested.
        if (mCreateAccountFirstNameEditText != null)
            mCreateAccountFirstNameEditText.showKeyboard();
    }

    @Override
    public void stop() {
        // Clears the form, then detaches only if still attached, so a repeated call does not touch
        // a missing parent.
        mForm.clearAll();
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }


    @SuppressLint("ParcelCreator")
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

}
