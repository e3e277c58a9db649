/*
 * Waits for a new account's email to be verified, then signs it in. startPolling posts a verify
 * request to a Handler after a delay. A verify response, or a verify error whose status code is
 * 1000, triggers a login with the stored email and password. Any other verify or login error
 * reposts the same verify task. A successful login saves the account name and finishes the view
 * with a sign-in result. startPolling must run before anything posts to the handler, and
 * stopPolling drops queued tasks and in-flight requests.
 */
package io.drarino.tokui.presenters;

import android.os.Handler;
import android.view.View;

import com.kenmore.airconditioner.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import io.drarino.client.kenmore.KenmoreAccountServiceClient;
import io.drarino.client.kenmore.KenmoreClient;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.LoginResponse;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.views.PopupDialog;
import io.drarino.tokui.views.VerifyEmailView;

public class VerifyEmailPresenter {

    /**
     * This is the delay before each verify attempt, the first one and every retry alike.
     */
    private final int retryDelayMs = 5000;
    private final int pollDelayMs = 1000;

    private final String email, password;
    private final VerifyEmailView view;
    private Subscription verifySubscription, loginSubscription;
    /**
     * Created in startPolling on the calling thread's Looper, so every posted verify attempt runs
     * on that thread.
     */
    private Handler handler;

    public VerifyEmailPresenter(VerifyEmailView view, String email, String password) {
        this.view = view;
        this.email = email;
        this.password = password;
    }

    private void login() {
        // Any earlier login request is dropped before a new one starts, so only the latest login's
        // result reaches the subscriber.
        loginSubscription = RxUtils.unsubscribe(loginSubscription);
        loginSubscription = AccountServiceProvider.getAccountServiceClient()
                .login(email, password)
                .concatMap(new SignInPresenter.LoginTokenMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginSubscriber(this));
    }

    /**
     * Each run replaces the current verify request. The client is cast to the account service type
     * that offers verifyEmail.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            verifySubscription = RxUtils.unsubscribe(verifySubscription);
            KenmoreAccountServiceClient accountServiceClient = (KenmoreAccountServiceClient) AccountServiceProvider.getAccountServiceClient();
            verifySubscription = accountServiceClient
                    .verifyEmail(email)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new VerifyEmailSubscriber(VerifyEmailPresenter.this));
        }
    };

    public void startPolling() {
        view.setEmailText(email);
        handler = new Handler();
        handler.postDelayed(retryTask, retryDelayMs);
    }

    /**
     * Static nested observer. The ViewObserver base passes the presenter into each callback rather
     * than this class holding it itself.
     */
    private static class LoginSubscriber extends RxUtils.ViewObserver<LoginResponse, VerifyEmailPresenter> {

        public LoginSubscriber(VerifyEmailPresenter presenter) {
            super(presenter);
        }

        @Override
        public void onCompleted(VerifyEmailPresenter presenter) {
        }

        @Override
        public void onNext(VerifyEmailPresenter presenter, LoginResponse response) {
            presenter.onLoginSuccess(response);
        }

        @Override
        public void onError(VerifyEmailPresenter presenter, Throwable error) {
            // A failed login goes back to verifying after the retry delay; it does not retry the
            // login directly.
            presenter.scheduleRetry(error);
        }
    }

    public void onLoginSuccess(LoginResponse response) {
        loginSubscription = RxUtils.unsubscribe(loginSubscription);

        if (email != null) {
            // The account name is saved only when an email was given.
            AppPreferences.setAccountName(view.getContext(), email);
        }
        view.finishWithResult(new SignInPresenter.SignInResult(response));
    }

    public void scheduleRetry(Throwable error) {
        loginSubscription = RxUtils.unsubscribe(loginSubscription);
        handler.postDelayed(retryTask, retryDelayMs);
    }

    /**
     * Removes queued attempts and unsubscribes any verify or login request already in flight.
     */
    public void stopPolling() {
        handler.removeCallbacks(retryTask);
        verifySubscription = RxUtils.unsubscribe(verifySubscription);
        loginSubscription = RxUtils.unsubscribe(loginSubscription);
    }

    private static class VerifyEmailSubscriber extends RxUtils.ViewObserver<okhttp3.ResponseBody, VerifyEmailPresenter> {

        public VerifyEmailSubscriber(VerifyEmailPresenter presenter) {
            super(presenter);
        }

        @Override
        public void onCompleted(VerifyEmailPresenter presenter) {
        }

        @Override
        public void onNext(VerifyEmailPresenter presenter, okhttp3.ResponseBody response) {
            // Any verify response body counts as verified and starts the login, whatever it
            // contains.
            presenter.login();
        }

        @Override
        public void onError(VerifyEmailPresenter presenter, Throwable error) {
            presenter.onVerifyError(error);
        }
    }

    public void onVerifyError(Throwable error) {
        verifySubscription = RxUtils.unsubscribe(verifySubscription);
        // Status code 1000 leads straight to login, the same as a success. Every other error waits
        // retryDelayMs and verifies again.
        if (KenmoreClient.getErrorBody(error).responseStatus.code == 1000) {
            login();
        }
        else {
            handler.postDelayed(retryTask, retryDelayMs);
        }
    }

    /**
     * Resending runs apart from polling: it neither stops nor restarts the verify loop. Its errors
     * go to the error subscriber built from the view's context.
     */
    public void showResendDialog() {
        PopupDialog.create(view)
                .setMessage(R.string.resend_email_dialog_message)
                .addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps)
                .addButton(R.id.ok_button, R.string.resend_email_dialog_confirm)
                .show()
                .getObservable()
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        View v = (View) o;
                        // Only the OK button sends the email again; any other button does nothing
                        // here.
                        if (v.getId() == R.id.ok_button) {
                            AccountServiceProvider.getAccountServiceClient()
                                .resendVerificationEmail(email)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new DialogUtils.ErrorSubscriber(view.getContext()));
                        }
                    }
                });
    }

}
