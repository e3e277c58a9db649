/*
 * Presents a live device attribute as a slider. It reads the pending value from a ControlModel,
 * maps it into the slider's proportion space through the attribute's range options, and writes
 * committed positions back to the model. The constructor resolves the attribute and range and
 * subscribes to model updates, each delivered on the Android main thread and each running refresh.
 * previewValue only relabels the thumb; commitValue writes to the model without calling refresh
 * itself. Availability reported through ControlPresenter gates the enabled state, and unsubscribe
 * releases the update subscription.
 */
package io.drarino.tokui.presenters;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.utils.RxUtils;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.math.BigDecimal;

public class SliderPresenter extends ControlPresenter {

    public interface SliderView {
        void setSliderValue(double value);
        void setThumbDisplayValue(String value);
        void setDisplayValue(String value);
        void setIsReadOnly(boolean readOnly);
        void setEnabled(boolean enabled);
    }

    private SliderView view;
    private ControlModel model;
    private Subscription subscription;
    private DeviceProfile.Attribute attribute;
    private DeviceProfile.RangeOptions range;
    /**
     * Last availability reported through onAvailabilityChanged; updateEnabled enables the view
     * only when this and model.isAvailable() both hold.
     */
    private boolean enabled = true;
    /**
     * Computed once here; a null attribute counts as not writable, so refresh marks the view
     * read-only.
     */
    private boolean writable;

    public SliderPresenter(SliderView view, final ControlModel controlModel, DeviceProfile.Control controlProfile, final DeviceModel deviceModel) {
        super(controlProfile, controlModel, deviceModel);
        this.view = view;
        this.model = controlModel;

        final DeviceProfile profile = deviceModel.getProfile();

        // A non-positive id leaves attribute null, which turns refresh into a no-op.
        int id = controlProfile.getAttributeIdByKey("value");
        if (id > 0) {
            attribute = profile.getAttributeById(id);
        }
        writable = (attribute != null && attribute.isWritable());

        final DeviceProfile.AttributeOptions ao = deviceModel.getPresentation().getAttributeOptionsById(id);
        if (ao != null) {
            range = ao.getRangeOptions();
        }
        // Default 0 to 100 range with step 1 when the presentation gives none, so previewValue and
        // commitValue always have bounds.
        if (range == null) {
            range = new DeviceProfile.RangeOptions();
            range.setMin(0);
            range.setMax(100);
            range.setStep(1);
        }
        // An empty label keeps concatenated display text from ending in "null".
        if (range.unitLabel == null) {
            range.unitLabel = "";
        }

        // observeOn moves each update onto the main thread so refresh can touch the view; the
        // Subscription is kept so unsubscribe can end it.
        subscription = model.getUpdateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ControlModel>() {
                    @Override
                    public void call(ControlModel controlModel) {
                        refresh();
                    }
                });
    }

    private void updateEnabled() {
        view.setEnabled(enabled && model.isAvailable());
    }

    public void onModelChanged() {
        refresh();
    }

    @Override
    protected void onProperty(String id, Object extra) {

    }

    @Override
    protected void onAvailabilityChanged(boolean available) {
        enabled = available;
        updateEnabled();
    }

    public void previewValue(double progress) {
        final BigDecimal value = range.getValueByProportion(progress);
        view.setThumbDisplayValue(value + range.unitLabel);
    }

    public void unsubscribe() {
        subscription = RxUtils.unsubscribe(subscription);
    }

    public void commitValue(double value) {
        BigDecimal newValue = range.getValueByProportion(value);
        view.setThumbDisplayValue(newValue + range.unitLabel);
        // The slider position and display text are redrawn only when the next model update runs
        // refresh.
        model.writeModelValue(attribute, newValue);
    }

    public void refresh() {

        if (attribute != null) {
            AttributeValue attrValue = model.readPendingValue(attribute);
            BigDecimal mn = null;
            if (attrValue != null) {
                mn = attrValue.numericValue();
            }
            // No pending value, or one with no numeric form, falls back to the range minimum for
            // both position and text.
            if (mn == null) {
                mn = range.getMin();
            }

            double sliderValue = range.getProportionByValue(mn);
            view.setSliderValue(sliderValue);

            final String display = mn + range.unitLabel;
            view.setDisplayValue(display);

            // Enabled and read-only state are reapplied on every refresh so they track
            // availability and writability; onRefreshed then notifies the ControlPresenter base.
            updateEnabled();
            view.setIsReadOnly(!writable);
            onRefreshed();
        }
    }

    @Override
    protected DeviceProfile.Attribute getAttribute() {
        return attribute;
    }
}
