/*
 * Shows the signed-in user's accounts in a list, lets the user switch to one, rename one or sign
 * out, and reports these choices through an Rx event stream. start runs onResume, which requests
 * the user's details and listens for invalidate messages that request them again, and then
 * subscribes to rename updates from the adapter; onPause and stop cancel those subscriptions. Each
 * users-me result replaces the adapter's contents, sorted with owner accounts first. Picking an
 * account updates the session's tokens and completes the event stream, while a saved rename emits
 * ACCOUNT_NAME_CHANGE.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;

import io.drarino.sdk.AuthSession;
import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceEventStreamHolder;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.AccountDescriptionBody;
import io.drarino.sdk.client.drarino.models.InvalidateMessage;
import io.drarino.sdk.client.drarino.models.UserDetails;
import io.drarino.tokui.adapters.AccountAdapter;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.util.InstallationId;

import java.util.Comparator;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AccountPickerView extends FrameLayout implements ScreenController
{
    /**
     * Emitted on the stream from getObservable after a rename is saved; picking an account is
     * signalled by the stream completing, not by an event.
     */
    public enum Event {
        ACCOUNT_NAME_CHANGE,
    }

    @Bind(R.id.account_list)
    ListView mAccountListView;

    @Bind(R.id.account_list_progress)
    ProgressBar mProgress;

    /**
     * Created in onFinishInflate, so every method that uses it needs the view to be inflated
     * first.
     */
    private AccountAdapter mAdapter;

    private PublishSubject<Event> mEventSubject = PublishSubject.create();

    /**
     * Acts as the in-flight guard for fetch; it is cleared by onUsersMeComplete and by onPause.
     */
    private Subscription mUserMeSubscription;
    private Subscription mInvalidateSubscription;
    /**
     * Set only when null in start and cleared in stop, so repeated start calls don't subscribe to
     * adapter updates twice.
     */
    private Subscription mAccountNameEditSubcription;

    AccountComparator mAccountComparator = new AccountComparator();

    public AccountPickerView(Context context)
    {
        super(context);
    }

    public AccountPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AccountPickerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One users-me request at a time. The field is reset when a request ends and in onPause, so
     * later calls, including those from invalidate messages, do nothing while one is in flight.
     */
    private void fetch()
    {
        if (mUserMeSubscription == null) {
            mUserMeSubscription = DrarinoClient.get().usersMe()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UsersMeObserver(this));
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates without attaching and then adds the view itself; the cast requires the layout's
     * root to be an AccountPickerView.
     */
    public static AccountPickerView newInstance(ViewGroup container)
    {
        AccountPickerView acctPicker = (AccountPickerView) LayoutInflater.from(container.getContext()).inflate(R.layout.view_account_picker, container, false);
        container.addView(acctPicker);
        return acctPicker;
    }

    /**
     * Sends the description already held on the account object, under that account's id. On
     * success, AccountDescriptionAction1 runs on the main thread, and failures go to an error
     * subscriber built from this view's context.
     */
    private void onAccountNameEdit(final UserDetails.AuthUserAccountAccess account)
    {
        AccountDescriptionBody body = new AccountDescriptionBody();
        body.description = account.account.description;
        DrarinoClient.get().putAccountDescription(account.account.accountId, body)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new AccountDescriptionAction1(this))
                .subscribe(new DialogUtils.ErrorSubscriber(getContext()));
    }

    /**
     * Called with null on completion and with the throwable on error. Either way the spinner is
     * hidden and the request is cleared so a later fetch can run, and the list keeps its previous
     * contents.
     */
    private void onUsersMeComplete(Throwable throwable)
    {
        mUserMeSubscription = null;
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Replaces the whole list rather than merging, so an account absent from the new response
     * disappears; the list is then re-sorted with AccountComparator.
     */
    private void onUsersMeNext(UserDetails userDetails)
    {
        mAdapter.clear();
        mAdapter.addAll(userDetails.accountAccess);
        mAdapter.sort(mAccountComparator);
    }

    public Observable<Event> getObservable()
    {
        if (mEventSubject == null) {
            mEventSubject = PublishSubject.create();
        }
        return mEventSubject;
    }

    @OnItemClick(R.id.account_list)
    void onAccountItemClick(int position)
    {
        UserDetails.AuthUserAccountAccess access = mAdapter.getItem(position);
        AuthSessionHolder.getInstance().updateAuthTokens(access.account.accountId, access.account.description);
        // Completing the subject ends the stream for its subscribers, and a PublishSubject ignores
        // any onNext after this, so later rename events are not delivered.
        mEventSubject.onCompleted();
        mAdapter.endActiveEdit();
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @OnClick({R.id.account_picker_container, R.id.account_picker_background})
    void onClickBackground(View view)
    {
        mAdapter.endActiveEdit();
    }

    @OnClick(R.id.sign_out_button)
    void onClickSignOut(View view)
    {
        mAdapter.endActiveEdit();
        String userId = AppPreferences.getUserId(getContext());
        String installationId = InstallationId.getUniqueId(getContext());
        DrarinoClient.signOut(userId, installationId);
        // Disabling the button blocks a second sign-out, while the spinner and a 300 ms fade of
        // the list to full transparency mark the pending request; none of these are undone in this
        // class.
        view.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        mAccountListView.animate().alpha(0).setDuration(300);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Binding must happen before the adapter setup below, which reads mAccountListView.
        ButterKnife.bind(this);

        mAdapter = new AccountAdapter(getContext());
        mAccountListView.setAdapter(mAdapter);
        // Lets focusable views inside list rows take focus, instead of only the row itself.
        mAccountListView.setItemsCanFocus(true);
    }

    @Override
    public void onPause()
    {
        // Both subscriptions are cancelled and cleared; clearing mUserMeSubscription lets the next
        // onResume start a new request.
        if (mInvalidateSubscription != null) {
            mInvalidateSubscription.unsubscribe();
            mInvalidateSubscription = null;
        }
        if (mUserMeSubscription != null) {
            mUserMeSubscription.unsubscribe();
            mUserMeSubscription = null;
        }
    }

    @Override
    public void onResume()
    {
        fetch();

        // Subscribed after fetch, so an invalidate that arrives while the first request is still
        // running is ignored by the guard in fetch.
        mInvalidateSubscription = DeviceEventStreamHolder.getEventStream().observeInvalidate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InvalidateMessage>() {
                    @Override
                    public void call(InvalidateMessage invalidateMessage) {
                        // Only invalidations of kind accounts, in any letter case, trigger a
                        // refetch; other kinds are ignored.
                        if ("accounts".equalsIgnoreCase(invalidateMessage.kind)) {
                            fetch();
                        }
                    }
                });
    }

    @Override
    public void start()
    {
        onResume();
        if (mAccountNameEditSubcription == null) {
            mAccountNameEditSubcription = mAdapter.getUpdates().subscribe(new Action1<UserDetails.AuthUserAccountAccess>() {
                @Override
                public void call(UserDetails.AuthUserAccountAccess authUserAccountAccess) {
                    onAccountNameEdit(authUserAccountAccess);
                }
            });
        }
    }

    @Override
    public void stop()
    {
        // The field takes the return value of RxUtils.unsubscribe, and the view then detaches from
        // its parent if it has one.
        mAccountNameEditSubcription = RxUtils.unsubscribe(mAccountNameEditSubcription);
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    /**
     * Relays the callbacks of the users-me request to the view held by RxUtils.ViewObserver;
     * completion and error both end in onUsersMeComplete.
     */
    private static class UsersMeObserver extends RxUtils.ViewObserver<UserDetails, AccountPickerView>
    {
        public UsersMeObserver(AccountPickerView view)
        {
            super(view);
        }

        @Override
        public void onCompleted(AccountPickerView view)
        {
            view.onUsersMeComplete(null);
        }

        @Override
        public void onError(AccountPickerView view, Throwable e)
        {
            view.onUsersMeComplete(e);
        }

        @Override
        public void onNext(AccountPickerView view, UserDetails userDetails)
        {
            view.onUsersMeNext(userDetails);
        }
    }

    private static class AccountDescriptionAction1 extends RxUtils.ViewAction<AccountDescriptionBody, AccountPickerView>
    {
        public AccountDescriptionAction1(AccountPickerView accountPickerView)
        {
            super(accountPickerView);
        }

        @Override
        public void call(AccountPickerView view, AccountDescriptionBody body)
        {
            // After a rename is saved, stores the returned description in the session and as the
            // account display name, then emits ACCOUNT_NAME_CHANGE; the refresh token is set only
            // when the session reports an authenticated account.
            AuthSession session = AuthSessionHolder.getInstance();
            session.setSessionId(body.description);
            AppPreferences.setAccountDisplayName(view.getContext(), body.description);
            if (session.isAccountAuthenticated()) {
                session.setRefreshToken(body.description);
            }
            view.mEventSubject.onNext(Event.ACCOUNT_NAME_CHANGE);
        }
    }

    /**
     * Orders owner accounts before non-owners, then by description ignoring case; for example,
     * owner "zeta" comes before non-owner "Alpha", and two owners "beta" and "Alpha" sort as
     * Alpha, beta.
     */
    private static class AccountComparator implements Comparator<UserDetails.AuthUserAccountAccess>
    {
        @Override
        public int compare(UserDetails.AuthUserAccountAccess lhs, UserDetails.AuthUserAccountAccess rhs)
        {
            // Put owner accts first
            if ( lhs.privileges.owner && !rhs.privileges.owner) return -1;
            if (!lhs.privileges.owner &&  rhs.privileges.owner) return  1;

            return lhs.account.description.compareToIgnoreCase(rhs.account.description);
        }
    }
}
