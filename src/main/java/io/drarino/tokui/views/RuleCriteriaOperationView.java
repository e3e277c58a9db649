/*
 * A dropdown-style button for picking a rule criterion's comparison operation. After inflation the
 * button is bound and a PopupMenu built from popup_rule_operation is attached to it. Clicking the
 * button shows the popup. onMenuItemClick maps the chosen item id to an Operation, restyles the
 * button, closes the popup and pushes the value to getObservable subscribers. setOperation changes
 * the value without notifying anyone, and hideOperation removes one choice from the menu.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;
import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.client.drarino.models.DeviceRules.DeviceFilterCriteria.Operation;
import io.drarino.tokui.util.FontLoader;

public class RuleCriteriaOperationView extends FrameLayout {

    /**
     * Filled by the binder during onFinishInflate and nulled again by unbind.
     */
    @Bind(R.id.operation_button)DrarinoButton         mOperationButton;
    private PopupMenu                               mPopup;
    /**
     * Null until setOperation or a menu click sets it; updateButton switches on it, and switching
     * on a null enum throws NullPointerException.
     */
    Operation                                       mOperation;
    /**
     * Emits each operation chosen from the menu; as a PublishSubject it does not replay earlier
     * values to late subscribers.
     */
    PublishSubject<DeviceRules.DeviceFilterCriteria.Operation> mSubject = PublishSubject.create();

    public RuleCriteriaOperationView(Context context) {
        super(context);
    }

    public RuleCriteriaOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleCriteriaOperationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Each operation picks its own label. Only NONE also switches to an oblique font, the
     * secondary colour and an empty-set left icon; the others keep the regular font, the pop-over
     * colour and no left icon. The down arrow on the right is set in every case.
     */
    private void updateButton() {
        Resources       resources = getResources();

        int             stringId  = 0;
        int             iconId    = 0;
        Typeface        typeface  = FontLoader.getRegularTypeface(resources);
        int color               = ContextCompat.getColor(getContext(), R.color.colors_pop_over_foreground_01);

        switch (mOperation) {
            case EQUALS:
                stringId = R.string.rule_operation_eq;
                break;
            case GREATER_THAN:
                stringId = R.string.rule_operation_gt;
                break;
            case LESS_THAN:
                stringId = R.string.rule_operation_lt;
                break;
            case NONE:
                stringId = R.string.rule_operation_none;
                typeface = FontLoader.loadTypeface(resources, FontLoader.FontStyle.REGULAR_OBLIQUE);
                color    = ContextCompat.getColor(getContext(), R.color.colors_secondary_foreground_01);
                iconId   = R.drawable.rules_icon_empty_set;
                break;
        }

        // A zero iconId gives a null left icon, which clears an empty-set icon left over from an
        // earlier NONE state.
        Drawable leftIcon  = (iconId != 0) ? ContextCompat.getDrawable(getContext(), iconId) : null;
        Drawable rightIcon = ContextCompat.getDrawable(getContext(), R.drawable.arrow_down_tiny);

        mOperationButton.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, rightIcon, null);
        mOperationButton.setTypeface(typeface);
        mOperationButton.setTextColor(color);
        mOperationButton.setText(
                getContext().getString(stringId)
        );
    }

    public Observable<Operation> getObservable() {
        return mSubject;
    }

    public Operation getOperation() {
        return mOperation;
    }

    /**
     * Uses mPopup, so it only works after onFinishInflate has built the popup; a null operation
     * throws in the switch.
     */
    public void hideOperation(Operation operation) {
        int id = 0;

        switch (operation) {
            case EQUALS:
                id = R.id.menu_item_operation_eq;
                break;
            case GREATER_THAN:
                id = R.id.menu_item_operation_gt;
                break;
            case LESS_THAN:
                id = R.id.menu_item_operation_lt;
                break;
            case NONE:
                id = R.id.menu_item_operation_none;
                break;
        }
        if (id != 0) {
            mPopup.hideItem(id);
        }
    }

    @OnClick(R.id.operation_button)
    void onClickOperationButton(View v) {
        mPopup.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // Built here rather than in a constructor because the anchor button exists only after
        // ButterKnife.bind.
        mPopup = new PopupMenu(this, mOperationButton, R.layout.popup_rule_operation);
        mPopup.getOnClickObservable().subscribe(new Action1<Integer>() {
            @Override public void call(Integer id) {
                onMenuItemClick(id);
            }
        });
    }

    /**
     * An id that matches no case leaves mOperation unchanged, but the method still restyles the
     * button, closes the popup and re-emits the current value.
     */
    public void onMenuItemClick(int id) {
        switch (id) {
            case R.id.operation_none:
                mOperation = Operation.NONE;
                break;
            case R.id.operation_eq:
                mOperation = Operation.EQUALS;
                break;
            case R.id.operation_lt:
                mOperation = Operation.LESS_THAN;
                break;
            case R.id.operation_gt:
                mOperation = Operation.GREATER_THAN;
                break;
        }
        updateButton();
        mPopup.hide();
        // Emitted last, so subscribers see the button already restyled and the popup already
        // closed.
        mSubject.onNext(mOperation);
    }

    /**
     * Does not emit on mSubject, so changes made in code never reach subscribers; it must run
     * after inflation because updateButton uses the bound button.
     */
    public void setOperation(Operation operation) {
        mOperation = operation;
        updateButton();
    }
}
