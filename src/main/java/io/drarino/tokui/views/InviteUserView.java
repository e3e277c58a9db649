/*
 * An invite form: an email field, a message field with a live remaining-characters counter, and an
 * invite button that swaps with a progress spinner while sending. On inflation it binds its
 * children, hands itself to an InviteUserPresenter, disables the button and sets the counter to
 * the resource maximum. A tap only asks the presenter to send. The public getters, the progress
 * toggles and finish let other code read the fields, show progress and emit the result on
 * getInviteObservable. Of the ScreenController hooks only stop acts, detaching the view from its
 * parent.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.client.drarino.models.InvitationDetails;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.presenters.InviteUserPresenter;

public class InviteUserView extends ScrollView implements ScreenController {
    @Bind(R.id.invite_email)
    DrarinoEditText mInviteEmailText;
    @Bind(R.id.invite_message)
    DrarinoEditText mInviteMessageText;
    @Bind(R.id.invite_message_length)
    TextView mInviteLengthText;
    @Bind(R.id.invite_button)
    Button mInviteButton;
    @Bind(R.id.invite_progress)
    ProgressBar mProgress;

    /**
     * Read from resources in onFinishInflate and 0 before that; the counter subtracts the typed
     * length from it.
     */
    private int mInviteMessageLengthMax;
    private InviteUserPresenter mPresenter = new InviteUserPresenter();
    /**
     * As a PublishSubject, it hands each finish result only to subscribers present at that moment.
     */
    private PublishSubject<InvitationDetails> mInviteSubject = PublishSubject.create();

    public InviteUserView(Context context) {
        super(context);
    }

    public InviteUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with attachToRoot false so the returned root is the view itself, which the layout's
     * root must be for the cast to succeed, then adds it to parent.
     */
    public static InviteUserView newInstance(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        InviteUserView view = (InviteUserView) inflater.inflate(R.layout.view_invite_user, parent, false);
        parent.addView(view);
        return view;
    }

    public void finish(InvitationDetails details) {
        mInviteSubject.onNext(details);
    }

    public String getEmailString() {
        return mInviteEmailText.getText().toString();
    }

    public Observable<InvitationDetails> getInviteObservable() {
        return mInviteSubject;
    }

    public String getMessageString() {
        return mInviteMessageText.getText().toString();
    }

    public void hideProgress() {
        mProgress.setVisibility(GONE);
        mInviteButton.setVisibility(VISIBLE);
    }

    /**
     * Always false, so this view never claims a back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @OnClick(R.id.invite_button)
    void onClickInviteButton(View v) {
        mPresenter.sendInvite();
    }

    @OnTextChanged(R.id.invite_email)
    void onInviteEmailChanged(CharSequence text) {
        // The button is enabled by any non-empty text; no format check happens here.
        mInviteButton.setEnabled(text.length() > 0);
    }

    @OnTextChanged(R.id.invite_message)
    void onInviteMessageChanged(CharSequence text) {
        // Shows the maximum minus the current length; with a maximum of 140 and 25 characters
        // typed, the counter reads 115.
        mInviteLengthText.setText(String.format("%d", mInviteMessageLengthMax - text.length()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        mPresenter.attachView(this);

        // Stays disabled until the email watcher first sees non-empty text.
        mInviteButton.setEnabled(false);

        mInviteMessageLengthMax = getResources().getInteger(R.integer.invite_message_max_length);
        mInviteLengthText.setText(String.format("%d", mInviteMessageLengthMax));

        Analytics.trackEvent("Invite User");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so showing the spinner does not shift
     * the layout; the keyboard is dismissed from both fields.
     */
    public void showProgress() {
        mInviteButton.setVisibility(INVISIBLE);
        mProgress.setVisibility(VISIBLE);
        mInviteEmailText.hideKeyboard();
        mInviteMessageText.hideKeyboard();
    }

    @Override
    public void start() {
    }

    /**
     * Removes the view from its parent if it has one; calling it again does nothing.
     */
    @Override
    public void stop() {
        if (getParent() != null) {
            ((ViewGroup)(getParent())).removeView(this);
        }
    }
}
