/*
 * Edits a rule condition's value either as free text or by picking from a popup list of options,
 * next to an operation picker, and passes edits to a ValueConditionPresenter. create only inflates
 * and attaches the control, so bind must run afterwards to make the presenter. Calling setOptions
 * switches the control from the edit text to the dropdown text. Selecting an option, pressing done
 * in the edit text and changing the operation each end in presenter.writeValue.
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

import com.kenmore.airconditioner.R;

import io.drarino.sdk.client.drarino.models.DeviceRules.DeviceFilterCriteria.Operation;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.ValueConditionPresenter;
import io.drarino.tokui.views.DrarinoEditText;
import io.drarino.tokui.views.DrarinoTextView;
import io.drarino.tokui.views.PopupMenu;
import io.drarino.tokui.views.RuleCriteriaOperationView;

import java.util.ArrayList;

public class ValueConditionControl extends FrameLayout implements ConditionControl {

    @Bind(R.id.value_edit_text) DrarinoEditText mValueEditText;
    @Bind(R.id.value_text_container) ViewGroup mValueTextContainer;
    @Bind(R.id.value_text) DrarinoTextView mValueTextView;
    @Bind(R.id.value_text_arrow) View mValueTextArrow;
    @Bind(R.id.rule_operation) RuleCriteriaOperationView mOperationControl;

    private ValueConditionPresenter presenter;
    private ArrayList<String> options;
    private PopupMenu popupMenu;

    public ValueConditionControl(Context context) {
        super(context);
    }

    public ValueConditionControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueConditionControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ConditionControl create(DeviceModel device, DeviceProfile.Control control, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ValueConditionControl valueControl = (ValueConditionControl) inflater.inflate(R.layout.condition_value, parent, false);
        parent.addView(valueControl);
        return valueControl;
    }

    private void selectOption(int selectedIndex) {

        // The chosen option's text is put in place before writeValue runs; the index comes from
        // the popup's click observable.
        setValueText(options.get(selectedIndex));
        presenter.writeValue();
        popupMenu.hide();
    }

    private void finishEditing() {

        presenter.writeValue();
        mValueEditText.hideKeyboard();
        mValueEditText.clearFocus();
    }

    public void hideOperationControl() {
        mOperationControl.setVisibility(GONE);
    }

    @Override
    public void bind(DeviceRuleCriteria criteria, DeviceProfile.Control control, DeviceModel device) {

        presenter = new ValueConditionPresenter(this, criteria);
        presenter.bind(control, device);
    }

    public void setOptions(ArrayList<String> options) {

        // Once options are set, the edit text stays hidden, since no method here shows it again,
        // and getValueText reads the text view instead.
        this.options = options;
        mValueEditText.setVisibility(GONE);
        mValueTextContainer.setVisibility(VISIBLE);
        mValueTextArrow.setVisibility(VISIBLE);

        // The popup and its subscription are created on the first call only; later calls reuse
        // them and just add items.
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
    public void reset() {
        presenter.writeValue();
    }

    public Operation getOperation() {
        return mOperationControl.getOperation();
    }

    public String getValueText() {

        // The visible view decides the source, so a control whose text container is shown reports
        // the selected option and otherwise the typed text.
        if (mValueTextContainer.getVisibility() == VISIBLE) {
            return mValueTextView.getText().toString();

        } else {
            return mValueEditText.getText().toString();
        }
    }

    @OnClick(R.id.value_text)
    void onClickValueText(View view) {

        // Without options the popup is null, and a click does nothing.
        if (popupMenu != null) {
            popupMenu.show();
        }
    }

    @OnEditorAction(R.id.value_edit_text)
    public boolean onEditorActionName(TextView view, int actionId, KeyEvent event) {

        if (DrarinoEditText.isDone(actionId, event)) {
            finishEditing();
        }

        // Returns true for every action, so the edit text's default editor handling never runs.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        mOperationControl.hideOperation(Operation.NONE);
        // Every operation change goes through reset, so a changed operation is followed by
        // presenter.writeValue.
        mOperationControl.getObservable().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object operation) {

                reset();
            }
        });
    }

    public void setOperation(Operation operation) {
        mOperationControl.setOperation(operation);
    }

    public void setValueInputType(int inputType) {
        mValueEditText.setInputType(inputType);
    }

    public void setValueText(String text) {

        // Both views get the same text, so getValueText gives it back whichever view is visible.
        mValueEditText.setText(text);
        mValueTextView.setText(text);
    }
}
