/*
 * A ControlModel backed by a rule's device action rather than a live device. Reads wrap the
 * action's stored string for an attribute in an AttributeValue of that attribute's data type.
 * Writes store the value's string form in the action, adding an ActionValue the first time an
 * attribute id is written. Each write then emits the changed ActionValue on valueUpdates, followed
 * by this model on the update observable.
 */
package io.drarino.tokui.model;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRequest;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.client.drarino.models.RequestResponse;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceProfile.Attribute;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DeviceActionControlModel implements ControlModel {

    /**
     * The action being edited; the constructor keeps this reference, so writes change the caller's
     * action object in place.
     */
    DeviceRules.DeviceAction deviceAction;

    private boolean displayRulesEnabled;

    /**
     * Emits the ActionValue touched by each write; a PublishSubject, so subscribers only see
     * writes made after they subscribe.
     */
    PublishSubject<DeviceRules.ActionValue> valueUpdates = PublishSubject.create();

    /**
     * Receives this model after every write, through notifyUpdate.
     */
    PublishSubject<ControlModel> updateSubject = PublishSubject.create();

    public DeviceActionControlModel(DeviceRules.DeviceAction deviceAction, boolean displayRulesEnabled) {
        this.deviceAction = deviceAction;
        this.displayRulesEnabled = displayRulesEnabled;
    }
    
    private void notifyUpdate() {
        updateSubject.onNext(this);
    }

    public Observable<DeviceRules.ActionValue>  getValueUpdates() {
        return valueUpdates;
    }

    public DeviceRules.DeviceAction getDeviceAction() {
        return deviceAction;
    }

    @Override
    public boolean enableDisplayRules() {
        return displayRulesEnabled;
    }

    @Override
    public boolean enableReadOnlyControls() {
        return false;
    }

    @Override
    public Observable<ControlModel> getUpdateObservable() {
        return updateSubject;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setAvailable(boolean yes) {

    }

    @Override
    public AttributeValue readCurrentValue(Attribute attribute) {

        AttributeValue result;

        int feature = attribute.getId();

        DeviceRules.ActionValue actionValue = deviceAction.getAttributeById(feature);
        // An attribute with no ActionValue, or one whose value is null, reads as null rather than
        // as an AttributeValue.
        if (actionValue == null || actionValue.getValue() == null) {
            result = null;
        }
        else {
            result = new AttributeValue(actionValue.getValue(), attribute.getDataType());
        }

        return result;
    }

    @Override
    public AttributeValue readPendingValue(Attribute attribute) {
        // Edits go straight into the action, so there is no separate pending state and the pending
        // value equals the current one.
        return readCurrentValue(attribute);
    }

    @Override
    public void writeModelValue(Attribute attribute, AttributeValue value) {
        int feature = attribute.getId();

        DeviceRules.ActionValue actionValue = deviceAction.getAttributeById(feature);
        // The first write for an attribute id creates the ActionValue and attaches it to the
        // action; later writes only replace its string.
        if (actionValue == null) {
            actionValue = new DeviceRules.ActionValue(feature, value.toString());
            deviceAction.addAttribute(actionValue);
        }
        else {
            actionValue.setValue(value.toString());
        }

        // Listeners of the specific value are told before the generic ControlModel update is sent.
        valueUpdates.onNext(actionValue);

        notifyUpdate();
    }

    @Override
    public void writeModelValue(Attribute attribute, BigDecimal value) {
        int feature = attribute.getId();

        // Same path as the AttributeValue overload; the number is stored through toString, so new
        // BigDecimal("1.50") is kept as "1.50".
        DeviceRules.ActionValue actionValue = deviceAction.getAttributeById(feature);
        if (actionValue == null) {
            actionValue = new DeviceRules.ActionValue(feature, value.toString());
            deviceAction.addAttribute(actionValue);
        }
        else {
            actionValue.setValue(value.toString());
        }

        valueUpdates.onNext(actionValue);
        
        notifyUpdate();
    }

    @Override
    public Observable<RequestResponse> writeModelValues(String requestId, ArrayList<DeviceRequest> deviceRequests) {
        return Observable.empty();
    }
}
