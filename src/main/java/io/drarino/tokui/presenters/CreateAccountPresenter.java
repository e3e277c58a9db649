package io.drarino.tokui.presenters;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import io.drarino.sdk.client.AccountServiceClient;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.LoginResponse;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.views.CreateAccountView;

/**
 * Creates an account from the form, then signs in with the same credentials, and finishes the
 * view with the same SignInResult a sign-in gives: SUCCESS when the new account can sign in at
 * once, WAITING_FOR_VERIFICATION when it must first confirm its email address (the verify screen
 * then polls and signs in), PHONE_NUMBER_REQUIRED when the service asks for a phone number.
 * A failed creation stays on the form with an error.
 */
public class CreateAccountPresenter {

    private final CreateAccountView view;
    private final AccountServiceClient accountClient = AccountServiceProvider.getAccountServiceClient();

    private String email;
    private String password;
    /**
     * Set once the service has accepted the new account, so a later sign-in failure is not
     * reported as a failed creation.
     */
    private boolean accountCreated;
    private rx.Subscription subscription;

    public CreateAccountPresenter(CreateAccountView view) {
        this.view = view;
    }

    /**
     * The name fields are null when the form hides them (ASSURELINK). Any request still running
     * is dropped first, so only one creation is ever live.
     */
    public void createAccount() {
        subscription = RxUtils.unsubscribe(subscription);
        view.showProgress();

        email = view.getEmail();
        password = view.getPassword();
        accountCreated = false;

        subscription = accountClient.createAccount(email, password, view.getFirstName(), view.getLastName())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object created) {
                        accountCreated = true;
                    }
                })
                .concatMap(new Func1<Object, Observable<LoginResponse>>() {
                    @Override
                    public Observable<LoginResponse> call(Object created) {
                        return accountClient.login(email, password)
                                .concatMap(new SignInPresenter.LoginTokenMapper());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                        subscription = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        onCreateError(e);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        onSignedIn(response);
                    }
                });
    }

    private void onSignedIn(LoginResponse response) {
        view.hideProgress();
        AppPreferences.setAccountName(view.getContext(), email);
        view.finishWithResult(new SignInPresenter.SignInResult(response));
    }

    private void onCreateError(Throwable e) {
        subscription = null;
        view.hideProgress();

        if (!accountCreated) {
            Analytics.logError("Create Account Failure: " + (e.getMessage() != null ? e.getMessage() : ""));
            view.showError(describeError(e));
        } else if (e instanceof AccountServiceClient.InvalidPhoneNumber) {
            view.finishWithResult(new SignInPresenter.SignInResult(SignInPresenter.SignInResult.Status.PHONE_NUMBER_REQUIRED));
        } else {
            // The account exists but can't sign in yet, normally because its email address is
            // not confirmed. The verify screen keeps trying to sign in with these credentials.
            AppPreferences.setAccountName(view.getContext(), email);
            view.finishWithResult(new SignInPresenter.SignInResult(email, password));
        }
    }

    /**
     * Same wording as a failed sign-in: the service's error text, with the HTTP status when
     * there is one.
     */
    private String describeError(Throwable e) {
        int statusCode = DrarinoClient.getStatusCode(e);
        String messageFormat = view.getContext().getString((statusCode != 0) ? R.string.error_text_with_status_code_format : R.string.error_text_format);

        String errorText = e.getMessage();
        if (errorText == null || errorText.isEmpty()) {
            errorText = view.getContext().getString(R.string.error_login_generic);
        }
        return String.format(messageFormat, errorText, statusCode);
    }
}
