/*
 * Builds and runs one device control that switches power between standby and running, picks an
 * operating mode, and sets power-on and power-off timers through two sliders. The constructor
 * resolves the power, mode and two timer attributes from the profile, derives the running and
 * standby values from display rules, and builds the list of selectable items. start pushes those
 * items to the view, then listens for model updates on the main thread and redraws through
 * refresh. Slider fractions are mapped into each timer's range by applyFraction, and the timer arc
 * is drawn from those fractions. unsubscribe must be called after start to drop both
 * subscriptions.
 */
package io.drarino.tokui.presenters;

import android.content.Context;
import android.text.format.DateUtils;

import com.kenmore.airconditioner.R;

import rx.android.schedulers.AndroidSchedulers;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRequest;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.controls.PowerModeControl;
import io.drarino.tokui.util.ContextEventsHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

public class PowerModePresenter extends ControlPresenter {
    /**
     * The same model is handed to the superclass. Every pending read and every write in this class
     * goes through it.
     */
    final private ControlModel controlModel;
    final private DeviceModel deviceModel;
    @SuppressWarnings("unused")
    final private DeviceProfile.Control control;
    final private PowerModeControl view;

    private DeviceProfile.Attribute modeAttribute;
    private DeviceProfile.Attribute powerAttribute;
    private DeviceProfile.Attribute powerOnTimerAttribute;
    /**
     * Range options for the power-on timer. When they are null, applyFraction returns null and
     * readFraction returns 0.
     */
    private DeviceProfile.RangeOptions powerOnRange;
    private DeviceProfile.Attribute powerOffTimerAttribute;
    private DeviceProfile.RangeOptions powerOffRange;

    /**
     * Power values taken from the "running" and "standby" display rules. Each is null when no such
     * rule exists.
     */
    private AttributeValue runningValue;
    private AttributeValue standbyValue;

    /**
     * Item that selects standby. It is added to the view ahead of the mode items and stays null
     * without a standby rule.
     */
    private PowerModeItem standbyItem;
    /**
     * Reused between slider moves: applyFraction updates this object in place once it exists.
     */
    private AttributeValue powerOnTimerValue;
    private AttributeValue powerOffTimerValue;
    private rx.Subscription eventSubscription;
    private rx.Subscription updateSubscription;

    private TimerArcPresenter timerArc;

    /**
     * Set when the user starts dragging a slider. Until then, the summary shows no "at time" text.
     */
    private boolean powerOnTimerActive;
    private boolean powerOffTimerActive;
    /**
     * Availability as last reported through onAvailabilityChanged. The view is enabled only while
     * this and the model's own availability are both true.
     */
    private boolean enabled = true;

    public static class PowerModeItem {
        public String label;
        public String imageName;
        public DeviceProfile.Attribute attribute;
        public AttributeValue value;

        PowerModeItem(String label, String imageName, DeviceProfile.Attribute attribute, AttributeValue value) {
            this.label = label;
            this.attribute = attribute;
            this.value = value;
            this.imageName = imageName;
        }
    }

    private Vector<PowerModeItem> modeItems = new Vector<>();

    public PowerModePresenter(PowerModeControl view, ControlModel model, DeviceProfile.Control profileControl, DeviceModel deviceModel) {
        super(profileControl, model, deviceModel);
        this.view = view;
        this.controlModel = model;
        this.control = profileControl;
        this.deviceModel = deviceModel;

        DeviceProfile.Presentation presentation = deviceModel.getPresentation();
        int id;
        // An id of zero or less counts as missing. The error is logged and the attribute stays
        // null, and later code checks for that null.
        id = profileControl.getAttributeIdByKey("power");
        if (id > 0) {
            powerAttribute = deviceModel.getAttributeById(id);
        } else {
            Analytics.logError("PowerModeControl: invalid POWER attribute id=" + id);
        }
        id = profileControl.getAttributeIdByKey("mode");
        if (id > 0) {
            modeAttribute = deviceModel.getAttributeById(id);
        } else {
            Analytics.logError("PowerModeControl: invalid MODE attribute id=" + id);
        }
        id = profileControl.getAttributeIdByKey("powerontimer");
        if (id > 0) {
            powerOnTimerAttribute = deviceModel.getAttributeById(id);
        } else {
            Analytics.logError("PowerModeControl: invalid POWER_ON_TIMER attribute id=" + id);
        }
        if (powerOnTimerAttribute != null) {
            DeviceProfile.AttributeOptions options = presentation.getAttributeOptionsById(powerOnTimerAttribute.getId());
            powerOnRange = options != null ? options.getRangeOptions() : null;
            if (powerOnRange != null) {
                // Only the power-on range supplies the unit label. The same label is used for both
                // timers.
                view.setPowerTimerUnitText(powerOnRange.unitLabel);
            }
        }

        id = profileControl.getAttributeIdByKey("powerofftimer");
        if (id > 0) {
            powerOffTimerAttribute = deviceModel.getAttributeById(id);
        } else {
            Analytics.logError("PowerModeControl: invalid POWER_OFF_TIMER attribute id=" + id);
        }
        if (powerOffTimerAttribute != null) {
            DeviceProfile.AttributeOptions options = presentation.getAttributeOptionsById(powerOffTimerAttribute.getId());
            powerOffRange = options != null ? options.getRangeOptions() : null;
        }

        // if either of the timer attributes are missing, hide the timer controls
        view.setPowerSlidersVisibility(powerOnTimerAttribute != null && powerOffTimerAttribute != null);

        // Running and standby values and the mode items are built only when both power and mode
        // attributes exist. Otherwise the item lists stay empty and the view's read-only state is
        // left alone.
        if (powerAttribute != null && modeAttribute != null) {
            DeviceProfile.DisplayRule rule;

            rule = findDisplayRule(deviceModel, powerAttribute, "running");
            // The rule's match string is parsed as the power attribute's data type, so the value
            // can be compared with the values the model reports.
            runningValue = rule != null ? new AttributeValue(rule.match, powerAttribute.getDataType()) : null;

            rule = findDisplayRule(deviceModel, powerAttribute, "standby");
            standbyValue = rule != null ? new AttributeValue(rule.match, powerAttribute.getDataType()) : null;

            loadModeItems();
            view.setIsReadOnly(!modeAttribute.isWritable());
        }

        // Created last, from the view's summary area. refresh feeds it both slider fractions.
        timerArc = new TimerArcPresenter(view.getTimerSummaryView());
    }

    public void onPowerOnSliderStart(float fraction) {
        powerOnTimerActive = true;
    }

    /**
     * Called by refresh with the stored fraction as well as during a drag. A zero or missing value
     * hides the summary instead of showing it.
     */
    public void onPowerOnSliderChanged(float fraction) {
        powerOnTimerValue = applyFraction(powerOnTimerValue, powerOnTimerAttribute, powerOnRange, fraction);
        if (powerOnTimerValue != null && powerOnTimerValue.numericValue().compareTo(BigDecimal.ZERO) != 0) {
            view.showTimerSummary();
            view.setPowerTimerModeText(view.getResources().getString(R.string.powermode_turn_on));
            view.setPowerOnTimerText(powerOnTimerValue.toString());
            // The timer value is read as a number of hours from now. For example, at 14:00 a value
            // of 3 shows the clock time for 17:00.
            view.setPowerTimerAtTimeText(powerOnTimerActive ? formatOffsetTime(powerOnTimerValue.numericValue().intValue(), Calendar.HOUR_OF_DAY) : null);
        } else {
            view.hideTimerSummary();
        }
    }

    public void onPowerOffSliderStart(float fraction) {
        powerOffTimerActive = true;
    }

    public void onPowerOffSliderChanged(float fraction) {
        powerOffTimerValue = applyFraction(powerOffTimerValue, powerOffTimerAttribute, powerOffRange, fraction);

        if (powerOffTimerValue != null && powerOffTimerValue.numericValue().compareTo(BigDecimal.ZERO) != 0) {
            view.showTimerSummary();
            view.setPowerOffTimerText(powerOffTimerValue.toString());
            view.setPowerTimerAtTimeText(powerOffTimerActive ? formatOffsetTime(powerOffTimerValue.numericValue().intValue(), Calendar.HOUR_OF_DAY) : null);
        } else {
            view.hideTimerSummary();
        }
    }

    /**
     * Gives the slider position for the pending value by dividing it by (max - min) at two
     * decimals, with zero kept as 0. For example, with min 0 and max 12, a pending 6 becomes
     * 6.00/12 = 0.50. Returns 0 when there is no pending value or no range.
     */
    private float readFraction(DeviceProfile.Attribute attribute, DeviceProfile.RangeOptions options) {
        float f = 0;
        AttributeValue value = controlModel.readPendingValue(attribute);

        if (value != null && options != null) {
            BigDecimal range = options.getMax().subtract(options.getMin());
            BigDecimal bigDecimal = value.numericValue();
            if (bigDecimal.compareTo(BigDecimal.ZERO) != 0) {
                bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
                bigDecimal = bigDecimal.divide(range, RoundingMode.HALF_UP);
            } else {
                bigDecimal = BigDecimal.ZERO;
            }
            f = bigDecimal.floatValue();
        }

        return f;
    }

    /**
     * Maps a fraction onto the range as round(fraction × (max - min)) + min, rounding half up. For
     * example, with min 1, max 24 and fraction 0.5: 23 × 0.5 = 11.5, which rounds to 12, and
     * adding 1 gives 13. A non-null value is changed in place and returned. Returns null when
     * there are no range options.
     */
    private AttributeValue applyFraction(AttributeValue value, DeviceProfile.Attribute attribute, DeviceProfile.RangeOptions options, float fraction) {
        AttributeValue result = null;
        if (options != null) {
            BigDecimal bigDecimal = options.getMax().subtract(options.getMin());
            bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(fraction));
            bigDecimal = bigDecimal.setScale(0, RoundingMode.HALF_UP);
            bigDecimal = bigDecimal.add(options.getMin());

            if (value == null) {
                value = new AttributeValue(bigDecimal.toString(), attribute.getDataType());
            } else {
                value.setValue(bigDecimal);
            }
            result = value;
        }
        return result;
    }

    /**
     * Returns the first value rule whose apply map has a String "state" equal to the given state,
     * ignoring case. Returns null when there is no presentation, no options or no match.
     */
    private DeviceProfile.DisplayRule findDisplayRule(DeviceModel deviceModel, DeviceProfile.Attribute attribute, String state) {
        DeviceProfile.Presentation presentation = deviceModel.getPresentation();
        DeviceProfile.DisplayRule result = null;

        if (presentation != null) {
            DeviceProfile.AttributeOptions options = presentation.getAttributeOptionsById(attribute.getId());
            DeviceProfile.DisplayRule[] rules = options != null ? options.getValueOptions() : null;

            if (rules != null) {
                for (DeviceProfile.DisplayRule rule : rules) {
                    Map<String, Object> map = rule.apply;
                    Object o = map.get("state");
                    if (o != null && o instanceof String && state.equalsIgnoreCase((String)o)) {
                        result = rule;
                        break;
                    }
                }
            }
        }

        return result;
    }

    private String formatOffsetTime(int deltaTime, int calendarUnit) {
        // Uses the device's local clock. The result is formatted as a time only, following the
        // context's locale settings.
        Calendar cal = Calendar.getInstance();
        cal.add(calendarUnit, deltaTime);
        return DateUtils.formatDateTime(view.getContext(), cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
    }

    public void clearPowerOffTime() {
        powerOffTimerActive = false;
        view.setPowerTimerAtTimeText(null);
    }

    /**
     * Selects the first item whose value compares equal. With no match, the view's current
     * selection stays as it was.
     */
    private void selectItemByValue(AttributeValue value) {
        final int count = modeItems.size();
        for (int i=0; i<count; i++) {
            final PowerModeItem item = modeItems.elementAt(i);

            if (item.value.compareTo(value) == 0) {
                view.setSelectedItem(item);
                break;
            }
        }
    }

    public void start() {
        // Any event from the shared context subject dismisses the view with its animation.
        eventSubscription = ContextEventsHolder.getInstance().getContextSubject()
                .subscribe(new rx.functions.Action1<Context>() {
                    @Override
                    public void call(Context context) {
                        view.animateDismiss();
                    }
                })
        ;

        // Standby goes in first so it leads the list, and the mode items follow in profile order.
        if (standbyItem != null) {
            view.addItem(standbyItem);
        }
        for (PowerModeItem item : modeItems) {
            view.addItem(item);
        }

        // Updates are buffered instead of dropped under backpressure, then handled on the main
        // thread because refresh touches views.
        updateSubscription = controlModel.getUpdateObservable().onBackpressureBuffer()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new rx.functions.Action1<ControlModel>() {
                @Override
                public void call(ControlModel controlModel) {
                    refresh();
                }
            })
        ;

        // Draws the current state at once, without waiting for the first update.
        refresh();
    }

    public void writePowerOnTimer(float fraction) {
        // Passes null so each write gets a new value object, separate from the slider's reused
        // one.
        AttributeValue value = applyFraction(null, powerOnTimerAttribute, powerOnRange, fraction);
        if (value != null) {
            controlModel.writeModelValue(powerOnTimerAttribute, value);
        }
    }

    public void writePowerOffTimer(float fraction) {
        AttributeValue value = applyFraction(null, powerOffTimerAttribute, powerOffRange, fraction);
        if (value != null) {
            controlModel.writeModelValue(powerOffTimerAttribute, value);
        }
    }

    /**
     * Ends both subscriptions made in start. The fields take whatever RxUtils.unsubscribe returns.
     */
    public void unsubscribe() {
        eventSubscription = RxUtils.unsubscribe(eventSubscription);
        updateSubscription = RxUtils.unsubscribe(updateSubscription);
    }

    public String getSelectedLabel() {
        final PowerModeItem item = view.getSelectedItem();
        return item != null ? item.label : null;
    }

    public String getSelectedImageName() {
        final PowerModeItem item = view.getSelectedItem();
        return item != null ? item.imageName : null;
    }

    @Override
    protected DeviceProfile.Attribute getPrimaryAttribute() {
        return modeAttribute;
    }

    @Override
    protected void onValueChanged(String attributeKey, Object value) {

    }

    @Override
    protected void onAvailabilityChanged(boolean isAvailable) {
        enabled = isAvailable;
        updateEnabled();
    }

    private void updateEnabled() {
        // The view stays disabled while the device model reports it is unavailable, even when this
        // control was told it is available.
        view.setEnabled(enabled && controlModel.isAvailable());
    }

    public void applySelectedMode() {
        PowerModeItem item = view.getSelectedItem();
        if (item != null) {
            // One write is enough when the selection is standby itself, the device already runs, or
            // the profile names no running value. Otherwise power must become running together
            // with the mode: both go into the local model, then into one request list in the order
            // power first, then mode.
            if (item.attribute == powerAttribute || isPowerOn() || runningValue == null) {
                controlModel.writeModelValue(item.attribute, item.value);
            } else {
                controlModel.writeModelValue(powerAttribute, runningValue);
                controlModel.writeModelValue(item.attribute, item.value);
                ArrayList<DeviceRequest> requests = new ArrayList<>(2);
                requests.add(new DeviceRequest(powerAttribute.getId(), runningValue.toString()));
                requests.add(new DeviceRequest(item.attribute.getId(), item.value.toString()));
                String accountId = AuthSessionHolder.getInstance().getAccountId();
                controlModel.writeModelValues(accountId, requests);
            }
        }
    }

    private void addModeItem(String label, String imageName, DeviceProfile.Attribute attribute, AttributeValue value) {
        final PowerModeItem item = new PowerModeItem(label, imageName, attribute, value);
        modeItems.add(item);
    }

    private boolean isPowerOn() {
        // Compares against the pending value, so a power write not yet confirmed already counts.
        // Returns false when the running value or the power reading is missing.
        AttributeValue currentPower = controlModel.readPendingValue(powerAttribute);
        return runningValue != null && currentPower != null && runningValue.compareTo(currentPower) == 0;
    }

    private void loadModeItems() {
        // add the built in power standby item
        DeviceProfile.DisplayRule rule = findDisplayRule(deviceModel, powerAttribute, "standby");
        if (rule != null) {
            standbyItem = new PowerModeItem(rule.getApplyLabel(), rule.getApplyImageName(), powerAttribute, standbyValue);
        }

        // add mode items
        DeviceProfile.Presentation presentation = deviceModel.getPresentation();
        // One item per mode value rule, in the profile's order.
        DeviceProfile.AttributeOptions options = presentation.getAttributeOptionsById(modeAttribute.getId());
        DeviceProfile.DisplayRule[] rules = options != null ? options.getValueOptions() : null;
        if (rules != null) {
            AttributeValue.DataType dataType = modeAttribute.getDataType();
            for (DeviceProfile.DisplayRule modeRule : rules) {
                try {
                    AttributeValue value = new AttributeValue(modeRule.match, dataType);
                    addModeItem(modeRule.getApplyLabel(), modeRule.getApplyImageName(), modeAttribute, value);
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void refresh() {
        // Read once so both sliders and the item selection agree on one power state.
        boolean powerOn = isPowerOn();

        updateEnabled();

        final float powerOnFraction;
        if (powerOnTimerAttribute != null) {
            // Power-on timer can be set only while the device is off, and the power-off timer only
            // while it is on.
            view.setPowerOnSliderEnabled(!powerOn);
            powerOnFraction = readFraction(powerOnTimerAttribute, powerOnRange);
            view.setPowerOnSliderValue(powerOnFraction);
            view.setPowerOnBadgeVisible(powerOnFraction != 0);
            onPowerOnSliderChanged(powerOnFraction);
        } else {
            powerOnFraction = 0;
        }

        final float powerOffFraction;
        if (powerOffTimerAttribute != null) {
            view.setPowerOffSliderEnabled(powerOn);
            powerOffFraction = readFraction(powerOffTimerAttribute, powerOffRange);
            view.setPowerOffSliderValue(powerOffFraction);
            view.setPowerOffBadgeVisible(powerOffFraction != 0);
            // When both timers hold values, the summary keeps the power-on text, because the
            // power-off update runs only when the power-on fraction is zero.
            if (powerOnFraction == 0) {
                onPowerOffSliderChanged(powerOffFraction);
            }
        } else {
            powerOffFraction = 0;
        }

        AttributeValue mode = controlModel.readPendingValue(modeAttribute);
        if (powerOn) {
            if (mode != null) {
                selectItemByValue(mode);
            }
        } else {
            AttributeValue power = controlModel.readPendingValue(powerAttribute);
            if (power != null) {
                // When power is off but known, standby is shown as selected.
                view.setSelectedItem(standbyItem);
            }
        }

        // Power button is hidden only when power is off and read-only controls are enabled.
        view.setPowerButtonVisibility(powerOn || !controlModel.enableReadOnlyControls());

        timerArc.updateArcs(powerOnFraction, powerOffFraction);

        updateControlState();
    }

    /**
     * Puts each timer back to its range minimum, or 0 when it has no range. Each write happens
     * only if the current value differs.
     */
    public void resetTimers() {
        BigDecimal value = powerOnRange != null ? powerOnRange.getMin() : BigDecimal.ZERO;
        AttributeValue timerValue = new AttributeValue(value.toString(), powerOnTimerAttribute.getDataType());
        writeIfChanged(powerOnTimerAttribute, timerValue);

        value = powerOffRange != null ? powerOffRange.getMin() : BigDecimal.ZERO;
        timerValue = new AttributeValue(value.toString(), powerOffTimerAttribute.getDataType());
        writeIfChanged(powerOffTimerAttribute, timerValue);
    }

    private void writeIfChanged(DeviceProfile.Attribute attribute, AttributeValue value) {
        // Checks the confirmed value, not the pending one. When nothing is known yet, no write is
        // made.
        AttributeValue currentValue = controlModel.readCurrentValue(attribute);
        if (currentValue != null && currentValue.compareTo(value) != 0) {
            controlModel.writeModelValue(attribute, value);
        }
    }

    public boolean isReadOnlyEnabled() {
        return controlModel.enableReadOnlyControls();
    }
}
