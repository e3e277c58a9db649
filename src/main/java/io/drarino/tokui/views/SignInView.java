/*
 * Sign-in screen that can switch into a password-reset mode. It is inflated through newInstance,
 * binds its children in onFinishInflate, and hands logins and resets to a SignInPresenter created
 * with this view. A FormManager holds the email and password fields plus both action buttons, and
 * a successful validate(true) gates every sign-in and reset. The presenter reports back through
 * showProgress, hideProgress, showError and finishWithResult. finishWithResult emits once on a
 * PublishSubject, completes it and removes the view, so only callers subscribed to getObservable
 * before that call receive the result.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.form.DrarinoFormEditText;
import io.drarino.tokui.form.FormManager;
import io.drarino.tokui.form.validators.EmptyValidator;
import io.drarino.tokui.form.validators.MinLengthValidator;
import io.drarino.tokui.form.validators.RegexValidator;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.presenters.SignInPresenter;

public class SignInView extends FrameLayout implements ScreenController {

    @Bind(R.id.scroll_container)
    ScrollView mScrollContainer;

    @Bind(R.id.signin_user_text)
    DrarinoFormEditText mSignInUserEditText;

    @Bind(R.id.signin_password_text)
    DrarinoFormEditText mSignInPasswordEditText;

    @Bind(R.id.signin_button_container)
    LinearLayout mSigninButtonContainer;

    @Bind(R.id.signin_button)
    DrarinoButton mSigninButton;

    @Bind(R.id.reset_button)
    DrarinoButton mResetButton;

    @Bind(R.id.forgot_button_container)
    LinearLayout mForgotButtonContainer;

    @Bind(R.id.login_progress)
    View mLoginProgress;

    @Bind(R.id.action_bar_title)
    TextView mActionBarTitle;


    /**
     * Non-null while an error popup is open; this keeps repeated errors from stacking popups.
     */
    private PopupDialog mErrorAlert;
    private FormManager mForm;
    private SignInPresenter mPresenter;
    /**
     * A PublishSubject does not replay, so a subscriber that arrives after finishWithResult sees
     * only completion.
     */
    private PublishSubject<SignInPresenter.SignInResult> mLoginSubject = PublishSubject.create();


    public SignInView(Context context) {
        super(context);
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    static public SignInView newInstance(ViewGroup container) {
        LayoutInflater li = LayoutInflater.from(container.getContext());
        // Inflates without attaching so the view can be added explicitly; the cast requires the
        // layout's root element to be a SignInView.
        View view = li.inflate(R.layout.view_signin, container, false);
        container.addView(view);
        return (SignInView)view;
    }


    /**
     * Emits before completing and only then detaches, so subscribers run while the view is still
     * attached.
     */
    public void finishWithResult(SignInPresenter.SignInResult result) {
        mLoginSubject.onNext(result);
        mLoginSubject.onCompleted();
        stop();
    }


    public String getEmail() {
        return mSignInUserEditText.getText().toString().trim();
    }


    public Observable<SignInPresenter.SignInResult> getObservable() {
        return mLoginSubject;
    }


    public String getPassword() {
        return mSignInPasswordEditText.getText().toString().trim();
    }


    public void hideProgress() {
        // INVISIBLE keeps the spinner's space, so hiding it does not shift the layout.
        mLoginProgress.setVisibility(INVISIBLE);
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * Enters reset mode: the password field is hidden and removed from the form, so from now on
     * only the email is validated.
     */
    @OnClick(R.id.forgot_button)
    public void onClickForgot() {
        mSignInPasswordEditText.setVisibility(GONE);
        mSigninButtonContainer.setVisibility(GONE);
        mForgotButtonContainer.setVisibility(VISIBLE);

        mActionBarTitle.setText(getResources().getString(R.string.title_reset_button));

        mForm.removeField(mSignInPasswordEditText);
        mForm.dismissError();
        mForm.validate(false);
    }


    /**
     * Reverses onClickForgot by showing the password field again and putting it back into the
     * form's validation.
     */
    @OnClick(R.id.remember_button)
    public void onClickRemember() {
        mSignInPasswordEditText.setVisibility(VISIBLE);
        mSigninButtonContainer.setVisibility(VISIBLE);
        mForgotButtonContainer.setVisibility(GONE);

        mActionBarTitle.setText(getResources().getString(R.string.title_login_button));

        mForm.addField(mSignInPasswordEditText);
        mForm.dismissError();
        mForm.validate(false);
    }


    @OnClick(R.id.reset_button)
    public void onClickReset() {
        // A reset request is sent only when the form passes validation with errors shown.
        if (mForm.validate(true)) {
            mPresenter.resetPassword();
        }
    }


    @OnClick(R.id.signin_button)
    public void onClickSignin() {
        if (mForm.validate(true)) {
            // If keyboard is open, then hide it

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the email field, but any view in the same window closes
            // the keyboard.
            imm.hideSoftInputFromWindow(mSignInUserEditText.getApplicationWindowToken(), 0);

            mPresenter.login();
        }
    }

    @OnEditorAction(R.id.signin_password_text)
    public boolean onEditorActionLogin(TextView v, int actionId, KeyEvent event) {
        // Only a done action starts sign-in; every other editor action is still consumed and
        // ignored.
        if(DrarinoEditText.isDone(actionId, event)) {
            if( v.getId() == R.id.signin_password_text ) {
                onClickSignin();
            }
        }
        return true; // always consume the editor action
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding must come first because the presenter and the FormManager use the bound views.
        ButterKnife.bind(this);
        mPresenter = new SignInPresenter(this);
        mForm = new FormManager(getContext(), mScrollContainer);

        mSignInUserEditText.addValidator(RegexValidator.create(getContext()));
        mSignInUserEditText.addValidator(EmptyValidator.create());
        mForm.addField(mSignInUserEditText);

        // Password rules: at least 6 characters and not empty.
        mSignInPasswordEditText.addValidator(MinLengthValidator.create(6));
        mSignInPasswordEditText.addValidator(EmptyValidator.create());
        mForm.addField(mSignInPasswordEditText);

        mForm.addButton(mSigninButton);
        mForm.addButton(mResetButton);

        // The stored account name is read before the session is cleared, and validation runs after
        // prefilling so the form reflects it.
        String username = AppPreferences.getAccountName(getContext());
        if (username != null) {
            mSignInUserEditText.setText(username);
        }
        mForm.validate(false);

        AppPreferences.clearSession(getContext());
        Analytics.trackScreen("Signin");
    }


    @Override
    public void onPause() {

    }


    @Override
    public void onResume() {
    }


    /**
     * Fills the email and moves the keyboard to the password field, the next field to complete.
     */
    public void setEmail(String email) {
        mSignInUserEditText.setText(email);
        mSignInPasswordEditText.showKeyboard();
    }


    /**
     *  Show an error popup and highlight the form errors
     */
    public void showError(String message) {
        if (message == null) {
            message = getResources().getString(R.string.error_login_generic);
        }

        // Only one popup at a time; while one is open a new message is not shown, but form errors
        // are still highlighted.
        if(mErrorAlert == null) {
            // create the error alert
            mErrorAlert = PopupDialog.create((ViewGroup)getParent())
                    .setMessage(message)
                    .addButton(R.id.ok_button, R.string.button_title_ok)
                    .show();

            // clear resources when error alert completes
            mErrorAlert.getObservable()
                    .doAfterTerminate(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            // Resetting the field here lets the next error create a new popup;
                            // subscribe() below is what activates this chain.
                            mErrorAlert = null;
                        }
                    })
                    .subscribe();
        }

        mForm.validateAndShowErrors();
    }


    /**
     *  Show the progress spinner
     */
    public void showProgress() {
        mLoginProgress.setVisibility(VISIBLE);
    }


    public void showSignInKeyboard() {
        mSignInUserEditText.showKeyboard();
    }


    @Override
    public void start() {
        // Opens the keyboard on the first field still to fill: the email if it is empty, otherwise
        // the password.
        if (mSignInUserEditText.isEmpty()) {
            mSignInUserEditText.showKeyboard();
        }
        else {
            mSignInPasswordEditText.showKeyboard();
        }
    }


    @Override
    public void stop() {
        mForm.clearAll();
        // The parent check makes repeated stop calls safe once the view is already detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

}
