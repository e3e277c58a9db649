/*
 * Shows the current account's users and invitations, with an invite form layered over the list.
 * newInstance inflates and attaches the view. onFinishInflate binds the children, creates the list
 * adapter and subscribes to its events. start loads the account's user summary and binds the
 * presenter. List events either open an InviteUserView in the same parent or ask the presenter to
 * delete a user or invitation. stop releases the presenter, cancels loading and detaches the view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.AccountUserSummary;
import io.drarino.sdk.client.drarino.models.InvitationDetails;
import io.drarino.sdk.client.drarino.models.SimpleUser;
import io.drarino.tokui.adapters.UserListAdapter;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.presenters.UserAccessPresenter;

public class UserAccessView extends FrameLayout implements ScreenController {

    @Bind(R.id.user_list) UserListView mUserListView;
    @Bind(R.id.user_list_progress) ProgressBar mProgress;

    private UserListAdapter mAdapter;
    private Subscription    mAdapterStartSubscription;
    private InviteUserView  mInviteUserView;
    private UserAccessPresenter mPresenter = new UserAccessPresenter();

    public UserAccessView(Context context) {
        super(context);
    }

    public UserAccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserAccessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static UserAccessView newInstance(ViewGroup parent) {
        UserAccessView view = (UserAccessView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_list, parent, false);
        parent.addView(view);
        return view;
    }

    private void onAdapterStartComplete() {
        mProgress.setVisibility(View.GONE);
        mUserListView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when the invite form emits the details of a sent invitation. It refreshes the
     * presenter, closes the form and reloads the list.
     */
    private void onInvite() {
        mPresenter.refresh();

        stopInviteView();
        refresh();
    }

    private void startInviteView() {
        // The form is added to this view's parent rather than to this view, after this view, so
        // getParent must return a ViewGroup.
        mInviteUserView = InviteUserView.newInstance((ViewGroup) getParent());
        mInviteUserView.getInviteObservable().subscribe(new InviteObserver());
        mInviteUserView.start();
    }

    private void stopInviteView() {
        mInviteUserView.stop();
        mInviteUserView = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mAdapter = new UserListAdapter(getContext());
        mAdapter.getEvents().subscribe(new UserListEventObserver());

        mUserListView.setAdapter(mAdapter);

        Analytics.trackScreen("Users");
    }

    @Override
    public boolean onBackPressed() {
        boolean isHandled = false;

        // Back closes an open invite form and reports the press as handled. With no form open it
        // returns false, leaving the press to the caller.
        if (mInviteUserView != null) {
            stopInviteView();
            isHandled = true;
        }

        return isHandled;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void refresh() {
        // The account id is read on each refresh, so a reload uses whatever account the session
        // holds at that moment.
        String accountId = AuthSessionHolder.getInstance().getAccountId();
        mAdapterStartSubscription = mAdapter.loadUserSummary(accountId).subscribe(new AdapterStartObserver(this));
        // INVISIBLE rather than GONE keeps the list's layout space while the progress bar shows.
        // AdapterStartObserver reverses both settings on completion or error.
        mUserListView.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void start() {
        refresh();
        mPresenter.bind(this);
        onResume();
    }

    @Override
    public void stop() {
        mPresenter.release();

        // The load subscription is still null if refresh never ran, hence the check. Detaching
        // from the parent comes last, after loading and adapter work are cancelled.
        if (mAdapterStartSubscription != null) {
            mAdapterStartSubscription.unsubscribe();
        }
        mAdapter.unsubscribe();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void deleteInvite(UserListAdapter.Invitation invitation) {
        mAdapter.removeInvitation(invitation);
    }

    public void deleteUser(SimpleUser user) {
        mAdapter.removeUser(user);
    }

    public Observable<UserListAdapter.AccessEvent> getEventObservable() {
        return mAdapter.getEvents();
    }

    /**
     * The class is static, so it keeps no implicit reference to the view; each callback receives
     * the view as a parameter. Completion and error both hide the progress bar, so a failed load
     * still reveals the list.
     */
    private static class AdapterStartObserver extends RxUtils.ViewObserver<AccountUserSummary, UserAccessView> {
        public AdapterStartObserver(UserAccessView view) {
            super(view);
        }

        @Override
        public void onNext(UserAccessView view, AccountUserSummary summary) {

        }

        @Override
        public void onCompleted(UserAccessView view) {
            view.onAdapterStartComplete();
        }

        @Override
        public void onError(UserAccessView view, Throwable e) {
            view.onAdapterStartComplete();
        }
    }

    private class UserListEventObserver implements Observer<UserListAdapter.AccessEvent> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(UserListAdapter.AccessEvent event) {
            // USER_DISCARD prefers the user when both a user and an invitation are set. With
            // neither set, the event does nothing.
            switch (event.type) {
                case USER_ADD:
                    startInviteView();
                    break;
                case USER_DISCARD:
                    if (event.user != null) {
                        mPresenter.deleteUser(event.user);
                    } else if (event.invitation != null) {
                        mPresenter.deleteInvite(event.invitation);
                    }
                    break;
                default:
                    // ignore
            }
        }
    }

    private class InviteObserver implements Observer<InvitationDetails> {

        @Override
        public void onCompleted() {
            stopInviteView();
        }

        /**
         * On failure, any open form is closed and a fresh one is opened and subscribed, so the
         * user gets a new form.
         */
        @Override
        public void onError(Throwable e) {
            if (mInviteUserView != null) {
                stopInviteView();
            }
            startInviteView();
        }

        @Override
        public void onNext(InvitationDetails invitationDetails) {
            onInvite();
        }
    }
}
