/*
 * Runs sign-in and password reset for the sign-in screen. login sends the view's email and
 * password to the account service. LoginTokenMapper then stores the returned token with
 * DrarinoClient and fetches the user's details, combining both into one LoginResponse. Results
 * come back on the Android main thread through LoginObserver or ResetPasswordObserver, which call
 * the matching success or error method. Those methods hide progress or finish the view with a
 * SignInResult. Each flow keeps its own subscription, and starting a flow first hands the previous
 * one to RxUtils.unsubscribe.
 */
package io.drarino.tokui.presenters;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.client.AccountServiceClient;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.ErrorBody;
import io.drarino.sdk.client.drarino.models.LoginResponse;
import io.drarino.sdk.client.drarino.models.UserDetails;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.views.SignInView;

public class SignInPresenter {

    private final SignInView view;
    /**
     * The email taken from the view at the last login or reset. It is saved to preferences on
     * success or when verification is pending.
     */
    private String email;

    private final AccountServiceClient accountClient = AccountServiceProvider.getAccountServiceClient();
    private rx.Subscription loginSubscription;
    private rx.Subscription resetSubscription;


    public SignInPresenter(SignInView view) {
        this.view = view;
    }

    /**
     * Bad credentials get a fixed message. Otherwise the exception's message is formatted with the
     * status code; a null or empty message is replaced by a generic one. The with-code format is
     * used only when the code is non-zero. With a code of 0 the unused code argument is ignored by
     * String.format.
     */
    private String describeError(Throwable e) {
        String errorMessage = null;
        if (isBadCredentials(e)) {
            errorMessage = view.getContext().getString(R.string.error_login_bad_credential);
        }
        if (errorMessage == null) {

            int statusCode = DrarinoClient.getStatusCode(e);
            String messageFormat = view.getContext().getString((statusCode != 0) ? R.string.error_text_with_status_code_format : R.string.error_text_format);

            String errorText = e.getMessage();
            if (errorText == null || errorText.isEmpty()) {
                errorText = view.getContext().getString(R.string.error_login_generic);
            }
            errorMessage = String.format(messageFormat, errorText, statusCode);
        }

        return errorMessage != null ? errorMessage : "";
    }

    /**
     * True for HTTP 401, or when the error body names invalid_grant or unauthorized. Because &&
     * binds tighter than ||, the errorBody null check guards only the body checks, so a 401 with
     * no body still counts.
     */
    private boolean isBadCredentials(Throwable e) {
        boolean result = false;
        ErrorBody errorBody = DrarinoClient.getErrorBody(e);
        int httpCode = DrarinoClient.getStatusCode(e);
        if (httpCode == 401 || errorBody != null && (errorBody.isError("invalid_grant") || errorBody.isError("unauthorized"))) {
            result = true;
        }

        return result;
    }

    public void login() {
        view.showProgress();
        loginSubscription = RxUtils.unsubscribe(loginSubscription);
        email = view.getEmail();
        String password = view.getPassword();
        // concatMap starts the user-details request only after login has emitted its result, so
        // the token is set before usersMe is called.
        loginSubscription = accountClient.login(email, password)
                .concatMap(new LoginTokenMapper())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(this));
    }

    /**
     * A pending verification is treated as a result, not a failure: the view finishes with a
     * WAITING_FOR_VERIFICATION result holding the email and the password, which is read again from
     * the view. A required phone number finishes with PHONE_NUMBER_REQUIRED. Any other error keeps
     * the screen open and shows the described error.
     */
    public void onLoginError(Throwable e) {
        loginSubscription = null;
        view.hideProgress();
        if (e instanceof AccountServiceClient.AccountVerificationPending) {
            if (email != null) {
                AppPreferences.setAccountName(view.getContext(), email);
            }
            SignInResult result = new SignInResult(email, view.getPassword());
            view.finishWithResult(result);
        }
        else if (e instanceof AccountServiceClient.InvalidPhoneNumber) {
            SignInResult result = new SignInResult(SignInResult.Status.PHONE_NUMBER_REQUIRED);
            view.finishWithResult(result);
        }
        else {
            view.showSignInKeyboard();
            view.showError(describeError(e));
        }
    }

    /**
     * The email is stored before the view finishes, so the account name is kept after this screen
     * closes.
     */
    public void onLoginSuccess(LoginResponse response) {
        if (email != null) {
            AppPreferences.setAccountName(view.getContext(), email);
        }
        loginSubscription = RxUtils.unsubscribe(loginSubscription);
        SignInResult result = new SignInResult(response);
        view.finishWithResult(result);
    }

    public void resetPassword() {
        resetSubscription = RxUtils.unsubscribe(resetSubscription);
        view.showProgress();
        email = view.getEmail();
        resetSubscription = accountClient.resetPassword(email)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResetPasswordObserver(this));
    }

    /**
     * The success text is shown through showError, the same display used for errors.
     */
    public void onResetPasswordSuccess() {
        resetSubscription = null;
        view.hideProgress();
        view.showError(view.getContext().getString(R.string.reset_password_success));
        view.onClickRemember();
    }

    /**
     * The detailed message goes only to Analytics, and the user sees a fixed failure string. A
     * null message is logged as empty.
     */
    public void onResetPasswordError(Throwable e) {
        resetSubscription = null;
        view.hideProgress();
        String message = e.getMessage();
        if (message == null) {
            message = "";
        }
        Analytics.logError("Reset Password Failure: " + message);
        view.showError(view.getContext().getString(R.string.reset_password_failure));
    }

    /**
     * Carries the outcome back to the view. Only the fields its status needs are set: response for
     * SUCCESS, email and password for WAITING_FOR_VERIFICATION, none for PHONE_NUMBER_REQUIRED.
     * The rest stay null.
     */
    public static class SignInResult {
        public final Status status;
        public String email;
        public String password;
        public LoginResponse response;

        public enum Status {
            SUCCESS,
            WAITING_FOR_VERIFICATION,
            PHONE_NUMBER_REQUIRED,
        }

        SignInResult(LoginResponse r) {
            status = Status.SUCCESS;
            response = r;
        }

        SignInResult(String e, String p) {
            status = Status.WAITING_FOR_VERIFICATION;
            email = e;
            password = p;
        }

        SignInResult(Status s) {
            status = s;
        }
    }

    /**
     * The token is stored on DrarinoClient before the details request is built, so that request
     * runs after the token is set. Observable.just emits one item, so the zip yields at most one
     * LoginResponse per login result.
     */
    public static class LoginTokenMapper implements rx.functions.Func1<AccountServiceClient.LoginResult, Observable<LoginResponse>> {
        @Override
        public Observable<LoginResponse> call(AccountServiceClient.LoginResult r) {
            DrarinoClient.setToken(r.token);
            return DrarinoClient.get().usersMe()
                    .zipWith(
                            Observable.just(r),
                            new LoginResponseCombiner());
        }

        private static class LoginResponseCombiner implements rx.functions.Func2<UserDetails, AccountServiceClient.LoginResult, LoginResponse> {
            @Override
            public LoginResponse call(UserDetails userDetails, AccountServiceClient.LoginResult loginResult) {
                return new LoginResponse(loginResult.token, userDetails, loginResult.profile);
            }
        }
    }

    private static class LoginObserver extends RxUtils.ViewObserver<LoginResponse, SignInPresenter> {
        public LoginObserver(SignInPresenter presenter) {
            super(presenter);
        }

        @Override
        public void onError(SignInPresenter presenter, Throwable e) {
            presenter.onLoginError(e);
        }

        @Override
        public void onNext(SignInPresenter presenter, LoginResponse response) {
            presenter.onLoginSuccess(response);
        }

        @Override
        public void onCompleted(SignInPresenter presenter) {
            // nothing to do
        }
    }

    private static class ResetPasswordObserver extends RxUtils.ViewObserver<okhttp3.ResponseBody, SignInPresenter> {

        public ResetPasswordObserver(SignInPresenter presenter) {
            super(presenter);
        }

        @Override
        public void onError(SignInPresenter presenter, Throwable e) {
            presenter.onResetPasswordError(e);
        }

        /**
         * Any emitted response body counts as success; its contents are not read.
         */
        @Override
        public void onNext(SignInPresenter presenter, okhttp3.ResponseBody response) {
            presenter.onResetPasswordSuccess();
        }

        @Override
        public void onCompleted(SignInPresenter presenter) {
            // nothing to do
        }
    }
}
