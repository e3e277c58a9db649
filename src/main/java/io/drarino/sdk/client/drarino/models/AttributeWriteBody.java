package io.drarino.sdk.client.drarino.models;

import java.util.ArrayList;
import java.util.List;

/**
 * New values for a device's attributes, sent in one request. The cloud echoes requestId in the
 * event stream message that confirms the values.
 *
 * <pre>
 * {"requestId": "5f1c2a-7", "attributes": [{"attributeId": 1, "value": "1"}, {"attributeId": 3, "value": "22.5"}]}
 * </pre>
 */
public class AttributeWriteBody {
    public String requestId;
    public List<DeviceRequest> attributes = new ArrayList<>();

    public AttributeWriteBody() {
    }

    public AttributeWriteBody(String requestId, List<DeviceRequest> attributes) {
        this.requestId = requestId;
        this.attributes = new ArrayList<>(attributes);
    }
}
