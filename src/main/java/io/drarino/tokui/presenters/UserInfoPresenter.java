/*
 * Saves the user's edited name and phone. saveProfile reads them from the view, fetches the stored
 * profile, merges the edits into it and sends the update, showing progress meanwhile. On success
 * the view's onDone runs. On failure progress is hidden before the error reaches
 * DialogUtils.ErrorSubscriber. isSaving reports whether that request is still running, and
 * unsubscribe cancels it.
 */
package io.drarino.tokui.presenters;

import android.content.Context;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

import io.drarino.sdk.client.AccountServiceClient;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.model2.AccountServiceProvider;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.views.UserInfoShakedownView;

public class UserInfoPresenter {
    private final UserInfoShakedownView view;

    private Subscription profileSubscription;

    public UserInfoPresenter(UserInfoShakedownView view) {
        this.view = view;
    }

    public void onStart() {

    }

    /**
     * Cancels a save in progress; the view then gets neither onDone nor hideProgress from it.
     */
    public void unsubscribe() {
        profileSubscription = RxUtils.unsubscribe(profileSubscription);
    }

    /**
     * First name, last name and phone are read from the view. The combiner below copies all three
     * onto the profile fetched from the server, and that fetched profile is what gets
     * updated.
     */
    public void saveProfile() {
        AccountServiceClient.Profile profile = new AccountServiceClient.Profile();
        profile.firstName = view.getFirstName();
        profile.lastName = view.getLastName();
        profile.phone = view.getPhoneNumber();

        view.showProgress();

        profileSubscription =
                AccountServiceProvider.getAccountServiceClient().getProfile()
                        .zipWith(Observable.just(profile), new Func2<AccountServiceClient.Profile, AccountServiceClient.Profile, AccountServiceClient.Profile>() {
                            @Override
                            public AccountServiceClient.Profile call(AccountServiceClient.Profile oldProfile, AccountServiceClient.Profile newProfile) {
                                oldProfile.firstName = newProfile.firstName;
                                oldProfile.lastName = newProfile.lastName;
                                oldProfile.phone = newProfile.phone;
                                return oldProfile;
                            }
                        })
                        .concatMap(new Func1<AccountServiceClient.Profile, Observable<ResponseBody>>() {
                            @Override
                            public Observable<ResponseBody> call(AccountServiceClient.Profile profile) {
                                return AccountServiceProvider.getAccountServiceClient().updateProfile(profile);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                view.hideProgress();
                            }
                        })
                        .subscribe(new DialogUtils.ErrorSubscriber(view.getContext()) {
                            // Reached from onCompleted with the owner cast to Context.
                            public void handleCompleted(Context owner) {
                                view.onDone();
                            }

                            @Override
                            public void onCompleted(Object owner) {
                                handleCompleted((Context) owner);
                            }
                        });
    }

    /**
     * RxJava unsubscribes a subscriber after a terminal event, so this is true only between
     * saveProfile and completion, error or unsubscribe.
     */
    public boolean isSaving() {
        return profileSubscription != null && !profileSubscription.isUnsubscribed();
    }
}
