/*
 * Drives the attribute-editing step of an offline schedule. bind disables Next and Done,
 * subscribes to the store's value updates and then asks the view to show the control editor. As
 * soon as one update touches an attribute this control refers to, the enabled flag turns true and
 * both buttons are enabled. isConditionMet reports that same flag, and unsubscribe ends the
 * subscription.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.model.DeviceActionControlModel;
import io.drarino.tokui.views.OfflineScheduleAttributeView;

public class AttributeEditorPresenter {

    private final OfflineScheduleAttributeView view;
    private final OfflineSchedulePresenter.ScheduleState state;

    private final rx.subjects.PublishSubject<Object> changes = rx.subjects.PublishSubject.create();
    private final DeviceModel deviceModel;
    private final DeviceActionControlModel store;
    private final DeviceProfile.Control control;
    private rx.Subscription subscription;
    private boolean enabled;

    public AttributeEditorPresenter(OfflineScheduleAttributeView view,
                                    OfflineSchedulePresenter.ScheduleState state,
                                    DeviceModel deviceModel,  DeviceActionControlModel store,
                                    DeviceProfile.Control control) {
        this.view = view;
        this.state = state;
        this.deviceModel = deviceModel;
        this.store = store;
        this.control = control;
    }

    private void showControlView() {
        view.startControlView(state, deviceModel, store, control);
    }

    public void bind() {

        // Both buttons start disabled, so the user has to change a value of this control before
        // moving on.
        view.enableNext(false);
        view.enableDone(false);

        subscription = store.getValueUpdates().subscribe(
                new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        DeviceRules.ActionValue actionValue = (DeviceRules.ActionValue) o;
                        // The OR makes the flag sticky: after one matching update, later updates
                        // for unrelated attributes cannot disable the buttons again.
                        enabled = enabled || control.refersToAttributeId(actionValue.getId());
                        view.enableNext(enabled);
                        view.enableDone(enabled);
                    }
                });

        showControlView();
    }

    public void unsubscribe() {
        subscription = RxUtils.unsubscribe(subscription);
    }

    public boolean isConditionMet() {
        return enabled;
    }
}
