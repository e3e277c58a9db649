/*
 * Keeps a battery gauge control in step with a device's charge attributes. bind resolves the
 * level, charging and related attributes from the control definition, falling back to a
 * semantic-type lookup for the level. It also takes the level attribute's range options and
 * subscribes to the control model's update stream on the main thread. Each update runs refresh,
 * which reads pending values, shows the level against the range, sets the charging flag and
 * recomputes the enabled state. dispose releases that subscription.
 */
package io.drarino.tokui.presenters;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.controls.BatteryLevelControl;

public class BatteryLevelPresenter extends ControlPresenter {

    private final BatteryLevelControl control;
    private final ControlModel controlModel;
    private DeviceProfile.Attribute levelAttribute;
    private DeviceProfile.Attribute chargingAttribute;
    private DeviceProfile.Attribute timeRemainingAttribute;
    private DeviceProfile.Attribute maxLevelAttribute;
    /**
     * Starts as 0 to 100 in steps of 1, set in the constructor. bind replaces it with the level
     * attribute's own range options only when those exist.
     */
    private DeviceProfile.RangeOptions rangeOptions = new DeviceProfile.RangeOptions();
    /**
     * Holds the availability last reported through onAvailabilityChanged. The control is enabled
     * only when this flag and the model's own availability are both true.
     */
    private boolean enabled = true;
    private Subscription subscription;


    public BatteryLevelPresenter(BatteryLevelControl control, ControlModel controlModel, DeviceProfile.Control controlMeta, DeviceModel deviceModel) {
        super(controlMeta, controlModel, deviceModel);

        this.control = control;
        this.controlModel = controlModel;

        rangeOptions.setMin(Integer.valueOf(0));
        rangeOptions.setMax(Integer.valueOf(100));
        rangeOptions.setStep(Integer.valueOf(1));
    }

    private void updateEnabled() {
        control.setEnabled(enabled && controlModel.isAvailable());
    }

    public void dispose() {
        // Ends the update subscription made in bind. Until this runs, refresh keeps running on
        // each model update.
        subscription = RxUtils.unsubscribe(subscription);
    }

    public void bind(DeviceProfile.Control controlDef, DeviceModel deviceModel) {
        // Only ids greater than zero are looked up. Any other id falls back to the profile
        // attribute whose semantic type is batterylevel, and that lookup may find nothing and
        // leave the level null.
        int id = controlDef.getAttributeIdByKey("chargeLevel");
        if (id > 0) {
            levelAttribute = deviceModel.getAttributeById(id);
        }
        else {
            levelAttribute = deviceModel.getProfile().findAttributeWithSemanticType("batterylevel");
        }

        if (levelAttribute != null) {
            DeviceProfile.Presentation presentation = deviceModel.getPresentation();
            DeviceProfile.AttributeOptions attrOptions = presentation.getAttributeOptionsById(levelAttribute.getId());
            // keep the default 0..100 range when no range options are given
            if (attrOptions != null && attrOptions.getRangeOptions() != null)
                rangeOptions = attrOptions.getRangeOptions();
        }

        // The charging, time-remaining and max-level attributes have no fallback. Each stays as it
        // was, null on a first bind, when its key gives no positive id.
        id = controlDef.getAttributeIdByKey("isCharging");
        if (id > 0) {
            chargingAttribute = deviceModel.getAttributeById(id);
        }

        id = controlDef.getAttributeIdByKey("chargeTimeRemaining");
        if (id > 0) {
            timeRemainingAttribute = deviceModel.getAttributeById(id);
        }

        id = controlDef.getAttributeIdByKey("maxChargeLevel");
        if (id > 0) {
            maxLevelAttribute = deviceModel.getAttributeById(id);
        }

        // Updates are delivered on the Android main thread, so refresh can change the control
        // directly.
        subscription = controlModel.getUpdateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        refresh();
                    }
                });
    }

    @Override
    protected void onStateChanged(String controlKey, Object value) {

    }

    public void refresh() {
        AttributeValue av;

        if (levelAttribute != null) {
            av = controlModel.readPendingValue(levelAttribute);
            if (av != null) {
                // The gauge and text change only when a pending level value exists. A null value
                // leaves the previous display in place.
                control.setLevelValue(rangeOptions.getProportionByValue(av.numericValue()));
                control.setValueText(av.toString() + rangeOptions.unitLabel);
            }
        }

        if (chargingAttribute != null) {
            av = controlModel.readPendingValue(chargingAttribute);
            // A missing charging value is shown as not charging.
            control.setIsChargingValue(av != null ? av.booleanValue().booleanValue() : false);
        }

        // Enabled state is recomputed on each refresh because the model's availability may have
        // changed with the update.
        updateEnabled();
        onValueRefreshed();
    }

    public void onDetached() {
    }

    @Override
    protected void onAvailabilityChanged(boolean isAvailable) {
        // Stores the reported availability so later refreshes use it as well.
        enabled = isAvailable;
        updateEnabled();
    }

    @Override
    protected DeviceProfile.Attribute getAttribute() {
        // Returns the resolved level attribute, which is null until bind finds one.
        return levelAttribute;
    }

}
