/*
 * Sends an invitation for another user to share the signed-in account and reports the result to an
 * InviteUserView. attachView must run before sendInvite. sendInvite reads the email and message
 * from the view, shows progress and posts the invitation. InviteCallback then calls
 * onInviteFinished on the main thread on completion or error.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.AccountPrivileges;
import io.drarino.sdk.client.drarino.models.InvitationDetails;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.DialogUtils;
import io.drarino.tokui.views.InviteUserView;

import okhttp3.ResponseBody;

import rx.Subscription;

import java.util.Locale;

public class InviteUserPresenter {
    private InviteUserView view;
    private Subscription subscription;
    private InvitationDetails invitation;

    private static class InviteCallback extends RxUtils.ViewObserver<ResponseBody, InviteUserPresenter> {

        public InviteCallback(InviteUserPresenter target) {
            super(target);
        }

        @Override
        public void onNext(InviteUserPresenter presenter, ResponseBody result) {
        }

        @Override
        public void onError(InviteUserPresenter presenter, Throwable error) {
            presenter.onInviteFinished(error);
        }

        @Override
        public void onCompleted(InviteUserPresenter presenter) {
            presenter.onInviteFinished(null);
        }
    }

    /**
     * On success the stored invitation is handed back to the view. On failure the error becomes a
     * status code for an error dialog. Progress is hidden in both cases.
     */
    private void onInviteFinished(Throwable error) {
        subscription = null;

        view.hideProgress();

        if (error == null) {
            view.finish(invitation);
        } else {
            int errorStatus = DrarinoClient.getStatusCode(error);
            DialogUtils.showErrorDialog(view.getContext(), errorStatus);
        }
    }

    /**
     * The locale goes out as a display name, for example English (United States) for en_US under
     * an English default locale. Both access timestamps are 0, and the invitee gets write access
     * without ownership.
     */
    public void sendInvite() {
        String accountId = AuthSessionHolder.getInstance().getAccountId();

        InvitationDetails invite = new InvitationDetails();
        invite.targetEmail = view.getEmailString();
        invite.customMessage = view.getMessageString();
        invite.targetLocale = Locale.getDefault().getDisplayName();
        invite.sourceAccountId = accountId;
        invite.sourceUserId = AppPreferences.getUserId(view.getContext());
        invite.startAccessTimestamp = 0L;
        invite.endAccessTimestamp = 0L;
        invite.params = null;
        // Kept so that onInviteFinished can pass it to the view once the request finishes.
        invitation = invite;

        AccountPrivileges privileges = new AccountPrivileges();
        privileges.canWrite = true;
        privileges.owner = false;
        invite.accountPrivilegesDto = privileges;

        view.showProgress();
        subscription = DrarinoClient.get().postInvite(accountId, invite)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new InviteCallback(this));
    }

    public void attachView(InviteUserView view) {
        this.view = view;
    }
}
