/*
 * Presents a live device attribute as an on/off switch backed by a ControlModel. The constructor
 * resolves the attribute and reads its first two display rules, which define the on and off values
 * and labels. It also subscribes to model updates, each delivered on the Android main thread and
 * each running syncState. syncState sets the switch from the model's pending value and reapplies
 * enabled and read-only state. commit writes the value chosen in the view back to the model,
 * showLabelsAndState pushes the labels before syncing, and unsubscribe releases the subscription.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.math.BigDecimal;

public class SwitchPresenter extends ControlPresenter {

    public interface SwitchControlView {
        void setEnabled(boolean hasCommandObservers);
        void setIsReadOnly(boolean isReadOnly);
        void setOn(boolean isOn);
        boolean isOn();
        void setLabels(String onLabel, String offLabel);
    }

    private final SwitchControlView view;
    private final ControlModel model;
    private DeviceProfile.Attribute attribute;
    private Subscription subscription;
    /**
     * Last availability reported through onAvailabilityChanged; it starts true, so until a report
     * arrives only the other checks in updateEnabled decide.
     */
    private boolean enabled = true;
    private String onLabel;
    private String offLabel;
    private AttributeValue onValue;
    private AttributeValue offValue;

    public SwitchPresenter(SwitchControlView view, final ControlModel controlModel, DeviceProfile.Control controlProfile, final DeviceModel deviceModel) {
        super(controlProfile, controlModel, deviceModel);

        this.view = view;
        this.model = controlModel;

        int id = controlProfile.getAttributeIdByKey("value");
        if (id > 0) {
            attribute = deviceModel.getAttributeById(id);
        } else {
            // A non-positive id is only logged; attribute stays null, which keeps the switch
            // disabled and makes syncState do nothing.
            Analytics.e("SwitchControl: invalid attribute id=" + id);
        }

        if (attribute != null) {
            DeviceProfile.AttributeOptions ao = deviceModel.getPresentation().getAttributeOptionsById(id);
            if (ao != null) {
                DeviceProfile.DisplayRule[] rules = ao.getValueOptions();
                if (rules != null) {
                    applyRules(rules);
                }
            }
        }

        // observeOn moves updates to the main thread so syncState can touch the view; the
        // Subscription is kept for unsubscribe.
        subscription = controlModel.getUpdateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ControlModel>() {
                    @Override
                    public void call(ControlModel controlModel) {
                        syncState();
                    }
                });
    }

    /**
     * If the match text cannot be parsed, a value of the attribute's data type holding
     * defaultValue is used: zero for the on rule, one for the off rule.
     */
    private AttributeValue parseValue(String s, BigDecimal defaultValue) {
        AttributeValue v;
        try {
            v = new AttributeValue(s, attribute.getDataType());
        } catch (NumberFormatException e) {
            v = new AttributeValue(attribute.getDataType());
            v.setValue(defaultValue);
        }
        return v;
    }

    /**
     * Index 0 defines on and index 1 defines off; with fewer rules the missing value and label
     * stay null.
     */
    private void applyRules(DeviceProfile.DisplayRule[] rules) {
        if (rules.length > 0) {
            DeviceProfile.DisplayRule r = rules[0];
            onValue = parseValue(r.match, BigDecimal.ZERO);
            onLabel = r.getApplyLabel();
        }

        if (rules.length > 1) {
            DeviceProfile.DisplayRule r = rules[1];
            offValue = parseValue(r.match, BigDecimal.ONE);
            offLabel = r.getApplyLabel();
        }
    }

    private void updateEnabled() {
        // All four conditions must hold, so a missing or non-writable attribute disables the
        // switch even while the device is available.
        view.setEnabled(enabled && model.isAvailable() && attribute != null && attribute.isWritable());
    }

    public void syncState() {
        if (attribute != null) {
            AttributeValue attrValue = model.readPendingValue(attribute);
            // A null pending value leaves the switch where it is, while the enabled and read-only
            // state below are still refreshed.
            if(attrValue != null) {
                // On only when the pending value equals the on value; any other value, or having
                // no on rule, shows off.
                view.setOn(onValue != null && onValue.compareTo(attrValue) == 0);
            }
            updateEnabled();
            view.setIsReadOnly(!attribute.isWritable());
            onRefreshed();
        }
    }

    @Override
    protected void onProperty(String id, Object extra) {

    }

    @Override
    protected void onAvailabilityChanged(boolean available) {
        enabled = available;
        updateEnabled();
    }

    public void commit() {
        // selectedValue is null for a state whose display rule was not defined, and it is passed
        // to the model unchanged.
        model.writeModelValue(attribute, selectedValue());
    }

    public AttributeValue selectedValue() {
        return view.isOn() ? onValue : offValue;
    }

    @Override
    protected DeviceProfile.Attribute getAttribute() {
        return attribute;
    }

    public void showLabelsAndState() {
        // Labels are applied only as a pair; if either rule is missing, the view keeps its own
        // labels.
        if (onLabel != null && offLabel != null) {
            view.setLabels(onLabel, offLabel);
        }

        syncState();
    }

    public void unsubscribe() {
        subscription = RxUtils.unsubscribe(subscription);
    }
}
