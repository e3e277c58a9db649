/*
 * Shows the startup gate screen and runs the sign-in flow that starts from it. The gate buttons
 * open a create-account or sign-in view, and each SignInResult they report goes through
 * handleSignInResult. A success finishes sign-in, and a pending verification opens the
 * verify-email view. A successful login may first pass through the user-info view, then is emitted
 * once on getObservable. Every child view is created in this view's parent and held in a field
 * with its subscription, and a matching stop method tears it down. onBackPressed closes one open
 * child in a fixed order, while stop closes them all and removes this view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.LoginResponse;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.presenters.SignInPresenter;
import io.drarino.tokui.prefs.AppPreferences;

public class StartupView extends FrameLayout implements ScreenController {
    /**
     * Each child view field is non-null only while that view is shown; onBackPressed uses this to
     * decide which view to close.
     */
    private CreateAccountView mCreateAccountView;
    private Subscription mCreateAccountSubscription;

    private SignInView mSignInView;
    private Subscription mSignInSubscription;

    private VerifyEmailView mVerifyEmailView;
    private Subscription mVerifyEmailSubscription;

    private AppNoticeView mAppNoticeView;
    private Subscription mAppNoticeSubscription;

    private SettingsView mSettingsView;

    /**
     * Kept from a successful sign-in until the user-info step ends, so returnLoginResponse can
     * emit it later.
     */
    private LoginResponse mLoginResponse;

    private UserInfoShakedownView mUserInfoView;
    private Subscription mUserInfoSubscription;

    /**
     * Time of the last logo click and the run of clicks that came less than 500 ms apart.
     */
    private long mLogoClickTime;
    private int mLogoClickCount;

    /**
     * Emits one LoginResponse and then completes. As a PublishSubject it does not replay, so a
     * caller must subscribe before sign-in finishes.
     */
    private PublishSubject<LoginResponse> mLoginSubject = PublishSubject.create();

    public StartupView(Context context) {
        super(context);
    }

    public StartupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any other status is ignored, which leaves whichever child view reported it open.
     */
    private void handleSignInResult(SignInPresenter.SignInResult signInResult)
    {
        switch (signInResult.status)
        {
            case SUCCESS:
                onSignIn(signInResult.response);
                break;

            case WAITING_FOR_VERIFICATION:
                startVerifyEmailView(signInResult.email, signInResult.password);
                break;

            default:
                break;
        }
    }

    public static StartupView newInstance(ViewGroup container)
    {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Inflating with attachToRoot false returns the inflated root itself rather than the
        // container, so it can be added and then cast; the layout root must be a StartupView.
        View view = inflater.inflate(R.layout.view_startup, container, false);
        container.addView(view);

        return (StartupView)view;
    }

    private void onSignIn(LoginResponse loginResponse)
    {
        // Stops handling further results from the sign-in view once a login has succeeded.
        mSignInSubscription = RxUtils.unsubscribe(mSignInSubscription);

        mLoginResponse = loginResponse;

        boolean shakedownRequired = AccountServiceProvider.getAccountServiceClient().isUserInfoRequired();
        boolean tokenRequired = !AccountServiceProvider.getAccountServiceClient().isUserInfoComplete(loginResponse.userProfile);

        // The user-info step runs only when the service requires it and the profile is incomplete;
        // if the profile is already complete, the response is emitted at once.
        if (shakedownRequired && tokenRequired) {
            startUserInfoView();
        } else {
            returnLoginResponse();
        }
    }

    private void returnLoginResponse()
    {
        // Nothing is emitted until a login has succeeded and been stored.
        if (mLoginResponse != null) {
            mLoginSubject.onNext(mLoginResponse);
            mLoginSubject.onCompleted();
        }
    }

    private void startAppNoticeView()
    {
        // Child views are placed in this view's parent container, so this view must already be
        // attached to a ViewGroup.
        mAppNoticeView = AppNoticeView.newInstance((ViewGroup)getParent());

        // Any earlier subscription is dropped first, so a repeated start never leaves two
        // observers handling the same view.
        mAppNoticeSubscription = RxUtils.unsubscribe(mAppNoticeSubscription);
        mAppNoticeSubscription = mAppNoticeView.getObservable().subscribe(new Observer()
        {
            @Override
            public void onNext(Object value) {
            }

            // The notice closes itself when its stream completes; values and errors are ignored.
            @Override
            public void onCompleted() {
                stopAppNoticeView();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void startCreateAccountView()
    {
        mCreateAccountView = CreateAccountView.newInstance((ViewGroup)getParent());

        mCreateAccountSubscription = RxUtils.unsubscribe(mCreateAccountSubscription);
        mCreateAccountSubscription = mCreateAccountView.getObservable().subscribe(new CreateAccountObserver());

        mCreateAccountView.start();
    }

    /**
     * Settings has no subscription; it closes only through a back press or stop.
     */
    private void startSettingsView()
    {
        mSettingsView = SettingsView.newInstance((ViewGroup) getParent());

        mSettingsView.start();
    }

    private void startSignInView(String accessToken)
    {
        mSignInView = SignInView.newInstance((ViewGroup)getParent());

        mSignInSubscription = RxUtils.unsubscribe(mSignInSubscription);
        // SignInObserver closes the sign-in view when its stream completes or fails.
        mSignInSubscription = mSignInView.getObservable().subscribe(new SignInObserver());

        mSignInView.start();
    }

    private void startUserInfoView()
    {
        mUserInfoView = UserInfoShakedownView.newInstance((ViewGroup)getParent());

        mUserInfoSubscription = RxUtils.unsubscribe(mUserInfoSubscription);
        mUserInfoSubscription = mUserInfoView.getObservable().subscribe(new Observer<UserInfoShakedownView.Event>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            // DONE closes the user-info view and then emits the stored login. SIGNOUT only closes
            // it, so nothing is emitted and the login subject stays open.
            @Override
            public void onNext(UserInfoShakedownView.Event event) {
                switch (event) {
                    case DONE:
                        stopUserInfoView();
                        returnLoginResponse();
                        break;

                    case SIGNOUT:
                        stopUserInfoView();
                        break;

                    default:
                        break;
                }
            }
        });
        mUserInfoView.start();
    }

    private void startVerifyEmailView(String emailAddress, String password)
    {
        mVerifyEmailView = VerifyEmailView.newInstance((ViewGroup)getParent());

        mVerifyEmailSubscription = RxUtils.unsubscribe(mVerifyEmailSubscription);
        mVerifyEmailSubscription = mVerifyEmailView.getObservable().subscribe(new VerifyEmailObserver());

        // The credentials come from the WAITING_FOR_VERIFICATION result that opened this view.
        mVerifyEmailView.start(emailAddress, password);
    }

    private void stopAppNoticeView()
    {
        // The null check lets every stop method be called repeatedly. Unsubscribing before stop
        // keeps events raised during shutdown from reaching this screen.
        if (mAppNoticeView != null) {
            mAppNoticeSubscription = RxUtils.unsubscribe(mAppNoticeSubscription);
            mAppNoticeView.stop();
            mAppNoticeView = null;
        }
    }

    private void stopCreateAccountView()
    {
        if (mCreateAccountView != null) {
            mCreateAccountSubscription = RxUtils.unsubscribe(mCreateAccountSubscription);
            mCreateAccountView.stop();
            mCreateAccountView = null;
        }
    }

    private void stopSettingsView()
    {

        if (mSettingsView != null) {
            mSettingsView.stop();
            mSettingsView = null;
        }
    }

    private void stopSignInView()
    {
        if (mSignInView != null) {
            mSignInSubscription = RxUtils.unsubscribe(mSignInSubscription);
            mSignInView.stop();
            mSignInView = null;
        }
    }

    private void stopUserInfoView()
    {
        if (mUserInfoView != null) {
            mUserInfoSubscription = RxUtils.unsubscribe(mUserInfoSubscription);
            mUserInfoView.stop();
            mUserInfoView = null;
        }
    }

    private void stopVerifyEmailView()
    {
        if (mVerifyEmailView != null) {
            mVerifyEmailSubscription = RxUtils.unsubscribe(mVerifyEmailSubscription);
            mVerifyEmailView.stop();
            mVerifyEmailView = null;
        }
    }

    public Observable<LoginResponse> getObservable()
    {
        return mLoginSubject;
    }

    @Override
    public boolean onBackPressed() {
        // Only the first open child in this order is closed per press: create account, sign-in,
        // verify email, user info, then settings.
        if (mCreateAccountView != null) {
            stopCreateAccountView();
            return true;

        } else if (mSignInView != null) {
            stopSignInView();
            return true;

        } else if (mVerifyEmailView != null) {
            stopVerifyEmailView();
            return true;

        } else if (mUserInfoView != null) {
            stopUserInfoView();
            return true;

        } else if (mSettingsView != null) {
            // Settings gets its own back press before it is stopped.
            mSettingsView.onBackPressed();
            stopSettingsView();
            return true;

        } else if (mAppNoticeView != null) {
            // An open app notice does not consume the back press.
            return false;
        }

        return false;
    }

    @OnClick(R.id.gate_create_account_button)
    public void onClickGoToCreateAccount()
    {
        startCreateAccountView();
    }

    @OnClick(R.id.gate_login_button)
    public void onClickGoToLogin()
    {
        startSignInView(null);
    }

    @OnClick(R.id.logo_view)
    void onClickLogo(View v) {
        // The first click seeds the time, so its gap is 0 and it counts.
        if (mLogoClickTime == 0) {
            mLogoClickTime = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis();
        // The window is measured from the previous click, not the first one. For clicks at 0, 300,
        // 600 and 900 ms, the count rises 1, 2, 3, 4; a gap over 500 ms drops it to 0.
        if (now - mLogoClickTime > 500) {
            mLogoClickCount = 0;

        } else {
            ++mLogoClickCount;
        }
        mLogoClickTime = now;

        // Reaching four quick clicks only resets the count to 0.
        if (mLogoClickCount >= 4) {
            mLogoClickCount = 0;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding after super.onFinishInflate means the child views with the clicked ids exist.
        ButterKnife.bind(this);

        // Each inflation clears the stored session, so the gate always starts signed out.
        AppPreferences.clearSession(getContext());

        // Update last screen tracked for Analytics.
        Analytics.trackScreen("Startup");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void start() {
        onResume();

        // The notice is shown only when its string resource is non-empty and preferences say it
        // has not been displayed.
        String appNoticeMessage = getResources().getString(R.string.app_notice_message_html);
        boolean displayAppNotice = !appNoticeMessage.isEmpty();
        if (displayAppNotice && !AppPreferences.isAppNoticeDisplayed(getContext())) {
            startAppNoticeView();
        }
    }

    @Override
    public void stop() {
        // All children are closed before this view leaves its parent, because they live in that
        // same parent.
        stopCreateAccountView();
        stopSignInView();
        stopVerifyEmailView();
        stopUserInfoView();
        stopSettingsView();
        stopAppNoticeView();

        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    /**
     * This observer and the two below it pass each result to handleSignInResult and close their
     * own view when the stream ends or fails.
     */
    private class VerifyEmailObserver implements Observer<SignInPresenter.SignInResult>
    {
        @Override
        public void onCompleted() {
            stopVerifyEmailView();
        }

        @Override
        public void onError(Throwable e) {
            stopVerifyEmailView();
        }

        @Override
        public void onNext(SignInPresenter.SignInResult signInResult)
        {
            handleSignInResult(signInResult);
        }
    }

    private class SignInObserver implements Observer<SignInPresenter.SignInResult>
    {
        @Override
        public void onCompleted() {
            stopSignInView();
        }

        @Override
        public void onError(Throwable e) {
            stopSignInView();
        }

        @Override
        public void onNext(SignInPresenter.SignInResult signInResult)
        {
            handleSignInResult(signInResult);
        }
    }

    private class CreateAccountObserver implements Observer<SignInPresenter.SignInResult>
    {
        @Override
        public void onCompleted() {
            stopCreateAccountView();
        }

        @Override
        public void onError(Throwable e) {
            stopCreateAccountView();
        }

        @Override
        public void onNext(SignInPresenter.SignInResult signInResult)
        {
            handleSignInResult(signInResult);
        }
    }
}
