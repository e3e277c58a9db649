/*
 * A password entry panel that shows itself on start and hides on stop, handing decisions to a
 * WifiPasswordPresenter that is created anew on each start. The keyboard done action, cancel and
 * connect are forwarded to that presenter. getPasswordText, getSSID, setTitle and setSSIDVisible
 * expose the fields to other code. Visibility doubles as the active flag that isActive reports.
 * The show and hide buttons switch the password field between masked and plain text.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.tokui.presenters.WifiPasswordPresenter;
import io.daltalix.hubby.WifiSSIDEntry;

public class WifiPasswordView extends FrameLayout {

    private WifiPasswordPresenter mPresenter;

    @Bind(R.id.screen_title_text)
    TextView mTitleText;
    @Bind(R.id.wifi_ssid)
    DrarinoEditText mSSIDEditText;
    @Bind(R.id.wifi_password)
    DrarinoEditText mPasswordEditText;
    @Bind(R.id.show_password_button)
    Button mShowPasswordButton;
    @Bind(R.id.hide_password_button)
    Button mHidePasswordButton;

    public WifiPasswordView(Context context) {
        super(context);
    }

    public WifiPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void start(WifiSSIDEntry wifiSSIDEntry) {
        // Because each start creates a new presenter, an observable obtained before this call
        // belongs to the previous session.
        mPresenter = new WifiPasswordPresenter(this);
        mPresenter.start(wifiSSIDEntry);
        setVisibility(VISIBLE);
        mPasswordEditText.showKeyboard();
    }

    public void stop() {
        // This dereferences the presenter, so stop must follow a start.
        mPresenter.stop();
        setVisibility(GONE);
        mPasswordEditText.hideKeyboard();
    }

    public Observable<WifiPasswordPresenter.WifiPasswordResult> getObservable() {
        return mPresenter.getObservable();
    }

    @OnEditorAction(R.id.wifi_password)
    public boolean onEditorActionPassword(TextView v, int actionId, KeyEvent event) {
        // Only a done action, as judged by DrarinoEditText.isDone, submits the text. Other actions
        // are swallowed too, since true is returned in every case.
        if (DrarinoEditText.isDone(actionId, event)) {
            mPresenter.onPasswordEntered(v.getText().toString());
        }
        return true;
    }

    @OnClick(R.id.wifi_password_cancel_button)
    void onClickCancel(View view) {
        mPresenter.onCancel();
    }

    @OnClick(R.id.wifi_password_connect_button)
    void onClickConnect(View view) {
        mPresenter.onConnect();
    }

    @OnClick(R.id.show_password_button)
    void onClickShowPassword(View view) {
        // setInputType can switch a password field to a monospace typeface, so the current
        // typeface is captured and reapplied afterwards.
        Typeface tf = mPasswordEditText.getTypeface();

        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mPasswordEditText.setTypeface(tf);
        // Puts the cursor after the last character, for example at 8 for an 8-character password,
        // so typing continues at the end.
        mPasswordEditText.setSelection(mPasswordEditText.getText().length());

        // After each toggle exactly one of the two buttons is visible, and it offers the opposite
        // action.
        mHidePasswordButton.setVisibility(VISIBLE);
        mShowPasswordButton.setVisibility(GONE);
    }

    @OnClick(R.id.hide_password_button)
    void onClickHidePassword(View view) {
        Typeface tf = mPasswordEditText.getTypeface();

        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordEditText.setTypeface(tf);
        // As in the show case, the cursor goes back to the end after the input type changes.
        mPasswordEditText.setSelection(mPasswordEditText.getText().length());

        mHidePasswordButton.setVisibility(GONE);
        mShowPasswordButton.setVisibility(VISIBLE);
   }

    public String getPasswordText() {
        return mPasswordEditText.getText().toString();
    }

    public String getSSID() {
        return mSSIDEditText.getText().toString();
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setSSIDVisible(boolean visible) {
        mSSIDEditText.setVisibility(visible ? VISIBLE : GONE);
    }
    /**
     * Visibility is the only state kept: start sets VISIBLE and stop sets GONE, so any other code
     * that changes visibility also changes this answer.
     */
    public boolean isActive() {
        return getVisibility() == VISIBLE;
    }
}
