/*
 * Checks whether the signed-in user must accept the terms of service, shows a terms view, and
 * reports outcomes as TermsAction values on actionSubject. checkTerms either fetches user details,
 * so that applyTermsOfService emits CHECK_ACCEPT_NEEDED or CHECK_OK, or emits CHECK_OK at once.
 * start passes termsUrl to the view, and applyTermsOfService is what sets it. The view's ACCEPT is
 * sent to the server and emitted again only once a response arrives, while SIGNOUT is passed
 * straight through.
 */
package io.drarino.tokui.controllers;

import okhttp3.ResponseBody;

import android.support.v4.app.FragmentActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.TermsOfServiceBody;
import io.drarino.sdk.client.drarino.models.UserDetails;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.views.TermsOfServiceView;

public class TermsOfServiceController extends BaseController implements ScreenController {

    public static enum TermsAction {
        SIGNOUT, ACCEPT, CHECK_ACCEPT_NEEDED, CHECK_OK
    }

    private TermsOfServiceView termsView;
    private Subscription termsSubscription;

    /**
     * Never completed by this class, so one subscriber receives every check result and view action
     * over the controller's lifetime.
     */
    private rx.subjects.PublishSubject<TermsAction> actionSubject = rx.subjects.PublishSubject.create();

    /**
     * Filled from the "user" terms entry; the version is sent back when the user accepts.
     */
    public int termsVersion;
    public String termsUrl;

    public TermsOfServiceController(FragmentActivity activity, int containerId) {
        super(activity, containerId);
    }

    private void subscribeTermsView() {
        // Drops any earlier subscription, so only one handler listens to the view.
        unsubscribeTermsView();
        termsSubscription =termsView.getResultObservable().subscribe(new TermsActionSubscriber(this));
    }

    private void unsubscribeTermsView() {
        if (termsSubscription != null) {
            termsSubscription.unsubscribe();
        }
    }

    public Observable<TermsAction> getActionSubject() {
        return actionSubject;
    }

    /**
     * Only the first entry whose type is "user" is used. If there is none, acceptNeeded stays
     * false, CHECK_OK is emitted, and termsUrl and termsVersion keep their old values.
     */
    public void applyTermsOfService(UserDetails userDetails) {
        boolean acceptNeeded = false;

        for (UserDetails.TermsOfService tos : userDetails.tos) {
            if (tos.tosType.equals("user")) {
                termsUrl = tos.url;
                AppPreferences.setTosUrl(getActivity(), termsUrl);
                termsVersion = tos.currentVersion;
                acceptNeeded = tos.needsAcceptance;
                break;
            }
        }

        if (acceptNeeded) {
            actionSubject.onNext(TermsAction.CHECK_ACCEPT_NEEDED);
        } else {
            actionSubject.onNext(TermsAction.CHECK_OK);
        }
    }

    @Override
    public boolean hasActiveView() {
        return termsView != null;
    }

    public void checkTerms() {
        // The server is asked only when there is a token and the auth stage is post-auth;
        // otherwise the terms count as satisfied.
        boolean isPostAuth = (AppSettings.DefaultSettings.authStage == AppSettings.AuthStage.POST_AUTH);

        if (DrarinoClient.getToken() != null && isPostAuth) {
            DrarinoClient.get().usersMe().subscribe(new UserDetailsSubscriber(this));
        } else {
            actionSubject.onNext(TermsAction.CHECK_OK);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are always consumed, so back never leaves the terms screen.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // termsView is dereferenced directly, so start must have run first; the same holds in
        // onResume.
        termsView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        termsView.onResume();
    }

    @Override
    public void start() {
        termsView = TermsOfServiceView.newInstance(getContainer(), termsUrl);
        subscribeTermsView();
        termsView.onResume();
    }

    @Override
    public void stop() {
        // Without a view, for example when start never ran, stop does nothing.
        if (hasActiveView()) {
            unsubscribeTermsView();
            getContainer().removeView(termsView);
            termsView = null;
        }
    }

    private static class TermsActionSubscriber extends RxUtils.ViewObserver<TermsAction, TermsOfServiceController> {
        public TermsActionSubscriber(TermsOfServiceController controller) { super(controller); }

        @Override
        public void onCompleted(final TermsOfServiceController controller) {
        }

        @Override
        public void onNext(final TermsOfServiceController controller, TermsAction action) {

            // ACCEPT is emitted again only when the server returns a response; errors are
            // swallowed, so nothing is emitted on failure.
            if (action.equals(TermsAction.ACCEPT)) {

                FragmentActivity activity = controller.getActivity();
                TermsOfServiceBody body = new TermsOfServiceBody(activity, controller.termsVersion);

                DrarinoClient.get().putUserTermsOfService(AppPreferences.getUserId(activity), body).subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        controller.actionSubject.onNext(TermsAction.ACCEPT);
                    }
                });

            } else if (action.equals(TermsAction.SIGNOUT)) {
                controller.actionSubject.onNext(TermsAction.SIGNOUT);
            }
        }

        @Override
        public void onError(final TermsOfServiceController controller, Throwable e) {

        }
    }

    private static class UserDetailsSubscriber extends RxUtils.ViewObserver<UserDetails, TermsOfServiceController> {
        public UserDetailsSubscriber(TermsOfServiceController controller) { super(controller); }

        @Override
        public void onCompleted(final TermsOfServiceController controller) {
        }

        @Override
        public void onNext(final TermsOfServiceController controller, UserDetails userDetails) {
            controller.applyTermsOfService(userDetails);
        }

        /**
         * A failed user-details lookup lets the user through with CHECK_OK rather than blocking.
         */
        @Override
        public void onError(final TermsOfServiceController controller, Throwable e) {
            //Error is ignored
            controller.actionSubject.onNext(TermsAction.CHECK_OK);

        }
    }
}
