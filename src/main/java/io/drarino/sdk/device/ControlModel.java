package io.drarino.sdk.device;

import java.math.BigDecimal;
import java.util.ArrayList;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRequest;
import io.drarino.sdk.client.drarino.models.RequestResponse;
import rx.Observable;

/**
 * What a control reads its attribute values from and writes them to: a device (DeviceModel), or
 * a stand-in such as a rule's device action.
 */
public interface ControlModel {

    /**
     * Whether controls run the display rules of their profile control.
     */
    boolean enableDisplayRules();

    /**
     * Whether controls may be edited while their values are not yet written: edits are then
     * gathered and written after a pause instead of at once.
     */
    boolean enableReadOnlyControls();

    /**
     * Emits this model whenever a value, its availability or anything else it shows changes.
     */
    Observable<ControlModel> getUpdateObservable();

    boolean isAvailable();

    void setAvailable(boolean available);

    /**
     * The value confirmed for the attribute, or null when none is known.
     */
    AttributeValue readCurrentValue(DeviceProfile.Attribute attribute);

    /**
     * The value last written to the attribute while it is not yet confirmed, else the current
     * value.
     */
    AttributeValue readPendingValue(DeviceProfile.Attribute attribute);

    void writeModelValue(DeviceProfile.Attribute attribute, AttributeValue value);

    void writeModelValue(DeviceProfile.Attribute attribute, BigDecimal value);

    /**
     * Writes several attributes in one request. The write happens whether or not the result is
     * subscribed to.
     */
    Observable<RequestResponse> writeModelValues(String accountId, ArrayList<DeviceRequest> deviceRequests);
}
