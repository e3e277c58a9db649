/*
 * Displays and edits one device control value, either as typed text or as a choice from a popup
 * list, for a ValueControlPresenter that reads and writes the value. create inflates, attaches and
 * initializes the control; initialize builds the presenter and applies its options. Picking an
 * option, pressing done and commitValue each call presenter.writeValue, while refreshValue and
 * saveValue both call presenter.refreshValue. setReadOnly chooses which of the two views is
 * visible, and detach disposes the presenter and hides the keyboard.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.ValueControlPresenter;
import io.drarino.tokui.views.DrarinoEditText;
import io.drarino.tokui.views.DrarinoTextView;
import io.drarino.tokui.views.PopupMenu;

import java.util.ArrayList;

public class ValueControl extends FrameLayout implements ControlView {

    public static final Alignment [] entries = null;

    @Bind(R.id.value_text) DrarinoTextView mValueTextView;
    @Bind(R.id.value_edit_text) DrarinoEditText mValueEditText;
    @Bind(R.id.value_text_container) ViewGroup mValueTextContainer;
    @Bind(R.id.value_text_arrow) View mValueTextArrow;

    private ValueControlPresenter presenter;
    private ArrayList<String> options;
    private PopupMenu popupMenu;

    public ValueControl(Context context) {
        super(context);
    }

    public ValueControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ValueControl create(ControlModel cntrl, DeviceProfile.Control prof, DeviceModel device, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ValueControl valueControl = (ValueControl) inflater.inflate(R.layout.profile_value, parent, false);
        parent.addView(valueControl);
        // The views are bound during inflate by onFinishInflate, so initialize and the presenter's
        // applyOptions can reach them.
        valueControl.initialize(cntrl, prof, device);
        return valueControl;
    }

    private void selectOption(int selectedIndex) {

        // setText updates both views before writeValue, and the popup closes afterwards.
        setText(options.get(selectedIndex));
        presenter.writeValue();
        popupMenu.hide();
    }

    protected void release() {

        presenter.dispose();
        mValueEditText.hideKeyboard();
    }

    public String getText() {

        // The visible view decides the source: in read-only or option mode the text view,
        // otherwise the edit text.
        if (mValueTextContainer.getVisibility() == VISIBLE) {
            return mValueTextView.getText().toString();

        } else {
            return mValueEditText.getText().toString();
        }
    }

    public AttributeValue getTextValue() {
        return presenter.readInputValue();
    }

    @OnClick(R.id.value_text)
    void onClickValueText(View view) {

        if (popupMenu != null) {
            popupMenu.show();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @OnEditorAction(R.id.value_edit_text)
    boolean onValueEditTextAction(TextView view, int actionId, KeyEvent event) {

        if (DrarinoEditText.isDone(actionId, event)) {
            // Done writes the value and hides the keyboard but keeps focus; other actions do
            // nothing, and true is returned for all of them, so default handling never runs.
            presenter.writeValue();
            mValueEditText.hideKeyboard();
        }

        return true;
    }

    @OnFocusChange(R.id.value_edit_text)
    void onValueEditTextFocusChanged(boolean hasFocus) {

        // Losing focus only hides the keyboard; it does not write the value.
        if (!hasFocus) {
            mValueEditText.hideKeyboard();
        }
    }

    public void initialize(ControlModel cntrl, DeviceProfile.Control prof, DeviceModel device) {

        presenter = new ValueControlPresenter(this, cntrl, prof, device);
        presenter.applyOptions();
    }

    public void setOptions(ArrayList<String> options) {

        this.options = options;
        // setReadOnly picks the dropdown layout only once popupMenu exists, so it must run after
        // this method for the option views to show.
        mValueTextArrow.setVisibility(VISIBLE);

        // The popup and its subscription are made once; later calls only add items to it.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, mValueTextView, R.layout.popup_value_enum);
            popupMenu.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            popupMenu.getOnClickObservable().subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object index) {
                    selectOption((Integer) index);
                }
            });
        }

        popupMenu.addItems(options, R.layout.popup_item_enum);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mValueEditText.setEnabled(enabled);
        // Disabling also hides any open keyboard; the text view's enabled state is left as it was.
        if (!enabled) {
            mValueEditText.hideKeyboard();
        }
        mValueTextArrow.setEnabled(enabled);
    }

    public void setInputType(int inputType) {
        mValueEditText.setInputType(inputType);
    }

    public void setText(String text) {

        mValueTextView.setText(text);
        mValueEditText.setText(text);
    }

    // ControlView interface

    @Override
    public String getValueString() {
        AttributeValue value = presenter.readInputValue();
        // Yields null when the presenter has no input value.
        return (value != null) ? value.toString() : null;
    }

    @Override
    public String getValueImageName() {
        return null;
    }

    @Override
    public void refreshValue() {
        presenter.refreshValue();
    }

    @Override
    public void commitValue() {
        presenter.writeValue();
    }

    @Override
    public void saveValue() {
        // Does the same as refreshValue.
        presenter.refreshValue();
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    /**
     * Remove any outstanding references
     */
    @Override
    public void detach() {

        // release needs initialize to have set presenter.
        release();
    }

    @Override
    public void setLayoutOrientation(LayoutOrientation orientation) {

    }

    public void setReadOnly(boolean isReadOnly) {

        // There are three layouts: read-only shows plain text, an editable control with options
        // shows text plus the arrow for the popup, and one without options shows the edit text.
        // The last branch leaves the arrow's visibility as it was.
        if (isReadOnly) {
            mValueTextContainer.setVisibility(VISIBLE);
            mValueEditText.setVisibility(GONE);
            mValueTextArrow.setVisibility(GONE);

        } else if (popupMenu != null) {
            mValueTextContainer.setVisibility(VISIBLE);
            mValueTextArrow.setVisibility(VISIBLE);
            mValueEditText.setVisibility(GONE);

        } else {
            mValueTextContainer.setVisibility(GONE);
            mValueEditText.setVisibility(VISIBLE);
        }
    }
}
