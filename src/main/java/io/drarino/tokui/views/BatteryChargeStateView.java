/*
 * Lets the user pick a charging state from a popup menu anchored to a button. onFinishInflate
 * binds the button and builds the popup, and clicking the button opens it. A picked item sets the
 * state, restyles the button, publishes the state on the subject and closes the menu.
 * setChargeState sets the state and restyles the button without publishing anything to
 * subscribers.
 */
package io.drarino.tokui.views;

import android.content.Context;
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

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import io.drarino.tokui.controls.BatteryLevelConditionControl;
import io.drarino.tokui.util.FontLoader;

public class BatteryChargeStateView extends FrameLayout {

    @Bind(R.id.battery_charge_state_button) DrarinoButton mButton;

    BatteryLevelConditionControl.ChargingState mChargeState;
    PublishSubject<BatteryLevelConditionControl.ChargingState> mSubject = PublishSubject.create();
    private PopupMenu mPopup;

    public BatteryChargeStateView(Context context) {
        super(context);
    }

    public BatteryChargeStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryChargeStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateButton() {
        int titleResId = 0;
        int iconResId = 0;
        int textColor = ContextCompat.getColor(getContext(), R.color.colors_secondary_foreground_01);
        Typeface tf = FontLoader.getRegularTypeface(getResources());
        // mChargeState must be set before this runs, because a switch on a null enum throws
        // NullPointerException.
        switch (mChargeState) {
            case NONE:
                titleResId = R.string.charge_state_none;
                iconResId = R.drawable.rules_icon_empty_set;
                // NONE differs from the others only in its oblique typeface; its color is the same
                // as the default set above.
                tf = FontLoader.loadTypeface(getResources(), FontLoader.FontStyle.REGULAR_OBLIQUE);
                textColor = ContextCompat.getColor(getContext(), R.color.colors_secondary_foreground_01);
                break;
            case CHARGING:
                titleResId = R.string.charge_state_charging;
                iconResId = R.drawable.battery_charging_full_white;
                break;
            case NOT_CHARGING:
                titleResId = R.string.charge_state_not_charging;
                iconResId = R.drawable.battery_not_charging_full_white;
                break;
        }

        // Add in the dropdown arrow
        Drawable d = ContextCompat.getDrawable(getContext(), iconResId);

        // The state icon goes on the left and a small down arrow on the right, both at intrinsic
        // size, marking the button as a dropdown.
        mButton.setCompoundDrawablesWithIntrinsicBounds(d, null,
                ContextCompat.getDrawable(getContext(), R.drawable.arrow_down_tiny), null);
        mButton.setTypeface(tf);
        mButton.setTextColor(textColor);
        mButton.setText(getContext().getString(titleResId));
    }

    public BatteryLevelConditionControl.ChargingState getChargeState() {
        return mChargeState;
    }

    public Observable<BatteryLevelConditionControl.ChargingState> getObservable() {
        return mSubject;
    }

    public void hideIgnoreOption() {
        // Needs mPopup, so it may be called only after inflation has finished.
        mPopup.hideItem(R.id.menu_item_operation_none);
    }

    @OnClick(R.id.battery_charge_state_button)
    void onClickChargeStateButton(View v) {
        mPopup.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // The popup needs the bound button as its anchor, so it can be built only after
        // ButterKnife.bind.
        mPopup = new PopupMenu(this, mButton, R.layout.popup_battery_charge_state);
        // Each menu click delivers the id of the clicked item.
        mPopup.getOnClickObservable().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                onMenuItemClick(integer);
            }
        });
    }

    public boolean onMenuItemClick(int resId) {
        switch (resId) {
            case R.id.charge_state_ignore:
                mChargeState = BatteryLevelConditionControl.ChargingState.NONE;
                break;
            case R.id.charge_state_charging:
                mChargeState = BatteryLevelConditionControl.ChargingState.CHARGING;
                break;
            case R.id.charge_state_not_charging:
                mChargeState = BatteryLevelConditionControl.ChargingState.NOT_CHARGING;
                break;
            // An unknown id leaves the state unchanged, but the button is still restyled and the
            // current state is republished.
            default:
                break;
        }

        updateButton();
        // Subscribers receive the new state only after the button already shows it.
        mSubject.onNext(mChargeState);
        mPopup.hide();

        return true;
    }

    public void setChargeState(BatteryLevelConditionControl.ChargingState state) {
        mChargeState = state;
        updateButton();
    }
}
