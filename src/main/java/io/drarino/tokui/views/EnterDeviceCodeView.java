/*
 * A view for entering a device code. The continue button is enabled only while the field is
 * non-empty, and pressing continue, or done while enabled, emits the field's text on a result
 * stream. A caller creates it with newInstance, which also adds it to the parent, then calls start
 * to focus the field and show the keyboard. It subscribes to getResultObservable and calls stop to
 * hide the keyboard and detach the view.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class EnterDeviceCodeView extends LinearLayout {

    @Bind(R.id.associationid_field)
    DrarinoEditText mAssociationIdField;
    @Bind(R.id.associate_continue)
    Button mAssociateButton;
    /**
     * A PublishSubject hands each code only to subscribers present when it is emitted, so a
     * subscriber must be attached before the user can continue.
     */
    private PublishSubject<String> mResultSubject;

    @OnTextChanged(value = R.id.associationid_field, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onAssociationIdChanged(CharSequence text) {
        // For example, deleting the last character gives length 0 and turns the button off.
        mAssociateButton.setEnabled(text.length() > 0);
    }

    @OnClick(R.id.associate_continue)
    void onClickContinue() {
        mAssociationIdField.hideKeyboard();
        // The text is emitted as typed, untrimmed, so a field holding only spaces still emits.
        mResultSubject.onNext(mAssociationIdField.getText().toString());
    }

    @OnEditorAction(R.id.associationid_field)
    boolean onOnEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done continues only while the button is enabled, so an empty field never emits. The
        // action is consumed either way.
        if (DrarinoEditText.isDone(actionId, event)
        &&  mAssociateButton.isEnabled()) {
            onClickContinue();
        }
        return true;
    }

    public EnterDeviceCodeView(Context context) {
        super(context);
        mResultSubject = PublishSubject.create();
    }

    public EnterDeviceCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResultSubject = PublishSubject.create();
    }

    public EnterDeviceCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mResultSubject = PublishSubject.create();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(EnterDeviceCodeView.this);
        // Starts disabled because the field is empty and no text change has fired yet.
        mAssociateButton.setEnabled(false);
    }

    public Observable<String> getResultObservable() {
        return mResultSubject;
    }

    public static EnterDeviceCodeView newInstance(ViewGroup parent) {
        EnterDeviceCodeView view = (EnterDeviceCodeView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_enter_device_code, parent, false);
        // Unlike DeviceSettingsCardView.newInstance, this attaches the view, so callers must not
        // add it again.
        parent.addView(view);
        return view;
    }

    public void start() {
        mAssociationIdField.requestFocus();
        mAssociationIdField.showKeyboard();
    }

    public void stop() {
        // Requires a ViewGroup parent: a second call after removal finds a null parent and fails.
        mAssociationIdField.hideKeyboard();
        ((ViewGroup)getParent()).removeView(EnterDeviceCodeView.this);
    }
}
