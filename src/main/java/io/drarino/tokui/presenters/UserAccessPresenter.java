/*
 * Manages a user-access list view. bind subscribes to invalidate messages on the device event
 * stream and refreshes the view when one concerns invitations; release ends that subscription.
 * deleteUser and deleteInvite call the server with the current account id and remove the item from
 * the view on the main thread, but only once a response arrives. Errors and completion change
 * nothing. The callbacks get this presenter back as owner through RxUtils.ViewObserver and cast
 * it.
 */
package io.drarino.tokui.presenters;

import okhttp3.ResponseBody;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceEventStreamHolder;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.InvalidateMessage;
import io.drarino.sdk.client.drarino.models.SimpleUser;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.adapters.UserListAdapter;
import io.drarino.tokui.views.UserAccessView;

public class UserAccessPresenter {

    /**
     * Set by bind. refresh and the removal handlers dereference it, so they need bind first.
     */
    private UserAccessView view;
    private Subscription subscription;

    public void bind(UserAccessView view) {
        this.view = view;

        subscription = DeviceEventStreamHolder.getEventStream().observeInvalidate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<InvalidateMessage>() {
                    @Override
                    public void call(InvalidateMessage invalidateMessage) {
                        // "invitations" matches in any letter case; messages of any other kind are
                        // ignored.
                        if ("invitations".equalsIgnoreCase(invalidateMessage.kind)) {
                            UserAccessPresenter.this.view.refresh();
                        }
                    }
                });
    }

    public void release() {
        // Only the invalidate subscription is kept. Delete requests are not tracked, so they
        // cannot be cancelled here.
        subscription = RxUtils.unsubscribe(subscription);
    }

    public void refresh() {
        view.refresh();
    }

    public void deleteUser(SimpleUser user) {
        String accountId = AuthSessionHolder.getInstance().getAccountId();

        // The user leaves the view only after the server responds, not before the request is sent.
        DrarinoClient.get().deleteUser(accountId, user.userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UserDeleteCallback(this, user));
    }

    private void removeUser(SimpleUser user) {
        view.deleteUser(user);
    }

    /**
     * Holds the user so the success handler knows which row to drop. The presenter is reached only
     * through the owner handed to super.
     */
    private static class UserDeleteCallback extends RxUtils.ViewObserver {

        private SimpleUser user;

        public UserDeleteCallback(UserAccessPresenter owner, SimpleUser user) {
            super(owner);
            this.user = user;
        }

        /**
         * An error leaves the list as it was.
         */
        public void handleError(UserAccessPresenter owner, Throwable e) {

        }

        public void handleCompleted(UserAccessPresenter owner) {

        }

        /**
         * Each response removes the same user from the view through the owner.
         */
        public void handleNext(UserAccessPresenter owner, ResponseBody response) {
            owner.removeUser(user);
        }

        @Override
        public void onCompleted(Object owner) {
            handleCompleted((UserAccessPresenter) owner);
        }

        @Override
        public void onError(Object owner, Throwable e) {
            handleError((UserAccessPresenter) owner, e);
        }

        /**
         * owner is cast back to UserAccessPresenter and response to ResponseBody; any other type throws
         * ClassCastException.
         */
        @Override
        public void onNext(Object owner, Object response) {
            handleNext((UserAccessPresenter) owner, (ResponseBody) response);
        }
    }

    public void deleteInvite(UserListAdapter.Invitation invitation) {
        String accountId = AuthSessionHolder.getInstance().getAccountId();

        // Invitations are deleted by their token value rather than by a user id.
        DrarinoClient.get().deleteInvite(accountId, invitation.token.value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InviteDeleteCallback(this, invitation));

    }

    private void removeInvite(UserListAdapter.Invitation invitation) {
        view.deleteInvite(invitation);
    }

    /**
     * Same flow as UserDeleteCallback: holds the invitation, and a response removes it from the
     * view.
     */
    private static class InviteDeleteCallback extends RxUtils.ViewObserver {

        private UserListAdapter.Invitation invite;

        public InviteDeleteCallback(UserAccessPresenter owner, UserListAdapter.Invitation invite) {
            super(owner);
            this.invite = invite;
        }

        public void handleError(UserAccessPresenter owner, Throwable e) {

        }

        public void handleCompleted(UserAccessPresenter owner) {

        }

        public void handleNext(UserAccessPresenter owner, ResponseBody response) {
            owner.removeInvite(invite);
        }

        @Override
        public void onCompleted(Object owner) {
            handleCompleted((UserAccessPresenter) owner);
        }

        @Override
        public void onError(Object owner, Throwable e) {
            handleError((UserAccessPresenter) owner, e);
        }

        @Override
        public void onNext(Object owner, Object response) {
            handleNext((UserAccessPresenter) owner, (ResponseBody) response);
        }
    }
}
