/*
 * Drives a device card view from a DeviceModel. setDeviceModel is the entry point; it is called
 * both by the owner and by the update subscription whenever the device reports a change. When the
 * model is a different instance from before, it rebuilds the schedule page, gauge and control
 * views and resubscribes to updates. On every call it refreshes availability, name, the
 * display-rule output (attribute alert and state label) and the connectivity alert. Button clicks
 * and settings events become CardEvent values emitted through getEvents, and the update
 * subscription is held between onResume and onPause.
 */
package io.drarino.tokui.presenters;

import android.content.Context;
import android.view.ViewGroup;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.device.ApplyParams;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.device.DisplayRulesProcessor;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.utils.ErrorReporter;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.controls.ControlFactory;
import io.drarino.tokui.controls.ControlView;
import io.drarino.tokui.drawables.GaugeDrawable;
import io.drarino.tokui.util.ResourceIds;
import io.drarino.tokui.views.DeviceCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class DeviceCardPresenter {

    /**
     * Current device; null until the first setDeviceModel call, which is why updateAction and
     * subscribeToUpdates check it.
     */
    private DeviceModel deviceModel;
    /**
     * Live subscription to the device's update stream; every reset goes through
     * RxUtils.safeUnsubscribe and stores the result back here.
     */
    private rx.Subscription updateSubscription;
    /**
     * Built lazily from the presentation's display rules and set to null on each device change, so
     * the rules are rebuilt for the new device.
     */
    private DisplayRulesProcessor displayRulesProcessor;
    /**
     * Scratch map reused across rule evaluations; it is cleared after each apply so no key carries
     * into the next pass.
     */
    private ApplyParams applyParams;
    /**
     * Alert produced by the "alert" display param; hideAttributeAlert only touches the view while
     * this is non-null.
     */
    private AlertInfo attributeAlert;
    /**
     * Last connectivity alert shown; its level is compared on each setDeviceModel to decide
     * whether it must be hidden.
     */
    private AlertInfo connectivityAlert;
    /**
     * Source of CardEvent values for getEvents; a PublishSubject delivers only events sent after a
     * subscriber attaches.
     */
    private final rx.subjects.PublishSubject<CardEvent> eventSubject = rx.subjects.PublishSubject.create();
    /**
     * ControlView instances currently on the card, kept so they can be disposed before the next
     * rebuild.
     */
    private final Vector<ControlView> controls = new Vector<>();

    // Re-binds the current device whenever it reports an update
    private rx.functions.Action1<? super ControlModel> updateAction = new rx.functions.Action1<ControlModel>() {
        @Override
        public void call(ControlModel model) {
            // Ignores updates that arrive before any model is set; passing the same instance back
            // makes setDeviceModel skip the rebuild and only refresh.
            if (deviceModel != null) {
                setDeviceModel(deviceModel);
            }
        }
    };

    private final DeviceCardView view;

    public DeviceCardPresenter(DeviceCardView view) {
        this.view = view;
    }

    /**
     * Applies each rule output under its lower-cased key. An entry whose handler throws is
     * reported and skipped, so one bad value does not block the rest. A key absent from this pass
     * means the rule no longer holds, so the alert is hidden or the state cleared. For example,
     * params holding only "state" hide a previous alert.
     */
    private void applyDisplayParams(ApplyParams params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey().toLowerCase();
            Object value = entry.getValue();
            try {
                applyParam(key, value);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        if (!params.containsKey("alert")) {
            hideAttributeAlert(true);
        }
        if (!params.containsKey("state")) {
            view.clearDeviceState();
        }
    }

    /**
     * Runs after deviceModel already points to newModel, so the gauge reads the new device. The
     * old subscription and rules processor are dropped first. Views are reset only when a previous
     * model existed. The page, state and attribute alert are reset last, without animation.
     */
    private void onDeviceChanged(DeviceModel oldModel, DeviceModel newModel) {
        updateSubscription = RxUtils.safeUnsubscribe(updateSubscription);
        displayRulesProcessor = null;

        // The schedule page exists only for devices the offline scheduler supports.
        if (OfflineSchedule.isSupported(newModel)) {
            view.addSchedulePage();
        } else {
            view.removeSchedulePage();
        }

        if (oldModel != null) {
            view.resetViews();
        }

        // A gauge drawable is created only when the presentation defines a gauge.
        DeviceProfile.Gauge gauge = deviceModel.getPresentation().getGauge();
        if (gauge != null) {
            GaugeDrawable gaugeDrawable = new GaugeDrawable(view.getContext(), deviceModel, gauge, true);
            view.setDeviceGaugeDrawable(gaugeDrawable);
        }

        subscribeToUpdates();
        createControls(newModel);

        view.setCurrentPage(DeviceCardView.Page.CONTROLS, false);
        view.clearDeviceState();
        hideAttributeAlert(false);
    }

    /**
     * Reuses the held AlertInfo or creates one, loads a map value into it, and shows it only if
     * the result has a valid level, title and message. A non-map value on a fresh AlertInfo stays
     * INVALID, so the alert is hidden.
     */
    private void updateAlert(Object value) {
        if (attributeAlert == null) {
            attributeAlert = new AlertInfo();
        }

        if (value instanceof Map) {
            attributeAlert.load(view.getContext(), (Map) value);
        }

        if (attributeAlert.isValid()) {
            showAttributeAlert();
        } else {
            hideAttributeAlert(true);
        }
    }

    /**
     * Only "alert" and "state" are acted on; any other key is ignored. Keys arrive already
     * lower-cased from applyDisplayParams.
     */
    private void applyParam(String key, Object value) {
        if ("alert".equals(key)) {
            updateAlert(value);
        } else if ("state".equals(key)) {
            updateState(value);
        }
    }

    /**
     * Clearing the field makes repeated calls no-ops for the view, and the next updateAlert starts
     * from a fresh AlertInfo.
     */
    private void hideAttributeAlert(boolean animated) {
        if (attributeAlert != null) {
            attributeAlert = null;
            view.hideAttributeAlert(animated);
        }
    }

    /**
     * Builds compact ControlViews for the selected controls and places each into the next
     * container the view offers. A control the factory declines (null) does not use up its
     * container, so the next control tries the same slot.
     */
    private void createControls(DeviceModel model) {
        DeviceProfile.Presentation presentation = model.getPresentation();
        List<DeviceProfile.Control> controlList;

        // Only the first group is shown on the card; without groups all controls are used
        if (presentation.getGroupCount() > 0) {
            DeviceProfile.Group group = presentation.getGroup(0);
            controlList = new ArrayList<>();
            for (int controlId : group.getControls()) {
                // Group ids that do not resolve to a control are skipped.
                DeviceProfile.Control control = presentation.getControlById(controlId);
                if (control != null) {
                    controlList.add(control);
                }
            }
        } else {
            controlList = Arrays.asList(presentation.getControls());
        }

        // Old controls are disposed before new ones are added, so the container only holds this
        // device's controls.
        removeControls();

        if (!controlList.isEmpty()) {
            ViewGroup container = view.getNextControlContainer();
            for (DeviceProfile.Control control : controlList) {
                // When the view has no more containers, the remaining controls are not shown.
                if (container == null) {
                    return;
                }

                ControlView controlView = ControlFactory.createControlIfAllowed(ControlView.Alignment.COMPACT_LAYOUT,
                        model, model, control, container);
                if (controlView != null) {
                    // VERTICAL is chosen only for a half-size card whose container wraps its
                    // content width. For example, a full-size card, or a half card with a
                    // fixed-width container, gets HORIZONTAL.
                    controlView.setLayoutOrientation(view.getLayoutSize() == DeviceCardView.LayoutSize.HALF
                            && container.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                            ? ControlView.LayoutOrientation.VERTICAL : ControlView.LayoutOrientation.HORIZONTAL);
                    controls.add(controlView);
                    view.addControl(controlView);
                    container = view.getNextControlContainer();
                }
            }
        }
    }

    /**
     * Treats the map's "label" as a string resource name when it resolves to a non-zero id;
     * otherwise the raw label text is shown.
     */
    private void updateState(Object value) {
        if (value instanceof Map) {
            String label = (String) ((Map) value).get("label");
            int labelRes = ResourceIds.getResourceId(view.getContext(), label, "string", 0);
            if (labelRes != 0) {
                view.setDeviceState(labelRes);
            } else {
                view.setDeviceState(label);
            }
        }
    }

    /**
     * Replaces any existing subscription so at most one is held. Updates are observed on the
     * Android main thread because updateAction changes views.
     */
    private void subscribeToUpdates() {
        if (deviceModel != null) {
            updateSubscription = RxUtils.safeUnsubscribe(updateSubscription);
            updateSubscription = deviceModel.getUpdateObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(updateAction);
        }
    }

    private void removeControls() {
        for (ControlView controlView : controls) {
            controlView.dispose();
        }
        view.clearControlContainer();
        controls.clear();
    }

    /**
     * Builds the processor once per device and caches it. It returns null when the presentation
     * has no display rules, which makes processDisplayRules clear the alert and state.
     */
    private DisplayRulesProcessor getDisplayRulesProcessor() {
        DeviceProfile.DisplayRule[] displayRules = deviceModel.getPresentation().getDisplayRules();
        if (displayRulesProcessor == null && displayRules != null) {
            DeviceProfile.CurrentValueRuleMaker maker = new DeviceProfile.CurrentValueRuleMaker();
            DisplayRulesProcessor.Rule[] rules = DeviceProfile.createDisplayRules(displayRules, deviceModel.getProfile(),
                    deviceModel.getId(), null, maker);
            displayRulesProcessor = new DisplayRulesProcessor(rules);
        }
        return displayRulesProcessor;
    }

    /**
     * Evaluates the rules into the shared ApplyParams, applies them, then clears the map so the
     * next evaluation starts empty.
     */
    private void processDisplayRules() {
        DisplayRulesProcessor processor = getDisplayRulesProcessor();
        if (processor != null) {
            if (applyParams == null) {
                applyParams = new ApplyParams();
            }
            processor.process(applyParams, deviceModel);
            applyDisplayParams(applyParams);
            applyParams.clear();
        } else {
            hideAttributeAlert(true);
            view.clearDeviceState();
        }
    }

    /**
     * Sets the current device name on the alert before showing it, since a loaded alert carries no
     * name of its own.
     */
    private void showAttributeAlert() {
        if (attributeAlert != null) {
            attributeAlert.setDeviceName(deviceModel.getName());
            view.showAttributeAlert(attributeAlert);
        }
    }

    public void onAttach() {}

    /**
     * Maps a clicked view id to a card action. The wifi setup button and the network text both
     * give WIFI_SETUP; unknown ids emit nothing.
     */
    public void onButtonClick(int viewId) {
        CardEvent.Action action = null;
        switch (viewId) {
            case R.id.offline_schedule_button:
                action = CardEvent.Action.OFFLINE_SCHEDULES;
                break;
            case R.id.device_wifi_setup_button:
            case R.id.device_network_text:
                action = CardEvent.Action.WIFI_SETUP;
                break;
            case R.id.remove_device_button:
                action = CardEvent.Action.REMOVE_DEVICE;
                break;
            case R.id.device_location_button:
                action = CardEvent.Action.EDIT_LOCATION;
                break;
            default:
                break;
        }

        if (action != null) {
            eventSubject.onNext(new CardEvent(action, deviceModel));
        }
    }

    /**
     * Expects a non-null model. Display rules run before the offline check, so an unavailable
     * device ends with the offline label even if a rule set another state.
     */
    public void setDeviceModel(DeviceModel deviceModel) {
        DeviceModel oldModel = this.deviceModel;
        this.deviceModel = deviceModel;

        boolean available = deviceModel.isAvailable();
        view.setAvailable(available);
        view.setDeviceNameText(deviceModel.getName());

        if (oldModel != deviceModel) {
            onDeviceChanged(oldModel, deviceModel);
        }

        view.updateDeviceModel(deviceModel);
        processDisplayRules();

        if (!available) {
            view.setDeviceState(R.string.device_state_offline);
        }

        // Connectivity alerts only apply to wifi-setup-capable devices. An unavailable, non-direct
        // device gets a WIFI alert, and an available, non-direct one gets a BLUETOOTH alert with a
        // wifi connect button. For example, available=false and direct=true gives no alert.
        if (this.deviceModel.isWifiSetupCapable()) {
            boolean direct = this.deviceModel.isDirect();
            AlertInfo alert;
            if (!available && !direct) {
                alert = new AlertInfo(AlertInfo.Level.WIFI, this.deviceModel.getName(), R.string.title_connection_wifi,
                        R.string.message_connection_wifi);
            } else {
                alert = null;
            }

            if (available && !direct) {
                alert = new AlertInfo(AlertInfo.Level.BLUETOOTH, this.deviceModel.getName(), R.string.title_connection_bluetooth,
                        R.string.message_connection_bluetooth);
                alert.setButton(R.string.wifi_connect_to_wifi, R.id.device_wifi_setup_button);
            }

            // Drop the current connectivity alert when it no longer applies or its level changed
            if (connectivityAlert != null && (alert == null || connectivityAlert.getLevel() != alert.getLevel())) {
                view.hideConnectivityAlert(false);
                connectivityAlert = null;
            }

            // An alert of the same level is not hidden first; the new instance is simply shown.
            if (alert != null) {
                connectivityAlert = alert;
                view.showConnectivityAlert(connectivityAlert);
            }
        }
    }

    /**
     * A name change updates the card title and emits DEVICE_NAME_CHANGED. A button click is routed
     * through onButtonClick, using the event value as the view id.
     */
    public void onDeviceEvent(DeviceSettingsPresenter.SettingsEvent event) {
        switch (event.type) {
            case DEVICE_NAME_CHANGED:
                view.setDeviceNameText(event.name);
                eventSubject.onNext(new CardEvent(CardEvent.Action.DEVICE_NAME_CHANGED, deviceModel));
                break;
            case ON_BUTTON_CLICK:
                onButtonClick(event.value);
                break;
            default:
                break;
        }
    }

    public void onDetach() {}

    /**
     * Subscription is held only between onResume and onPause.
     */
    public void onResume() {
        subscribeToUpdates();
    }

    /**
     * Drops the update subscription so no view updates arrive while paused; onResume subscribes
     * again.
     */
    public void onPause() {
        updateSubscription = RxUtils.safeUnsubscribe(updateSubscription);
    }

    public Observable<CardEvent> getEvents() {
        return eventSubject;
    }

    /**
     * Carries what the view needs for an alert: level, device name, title and message string ids,
     * and an optional button. It is built directly for connectivity alerts or through load from
     * display-rule data; a zero id means unset.
     */
    public static class AlertInfo {
        private int buttonTextRes;
        private int buttonId;
        private Level level = Level.INVALID;
        private String deviceName;
        private int titleRes;
        private int messageRes;

        /**
         * Starts as INVALID with zero ids, so it is not valid until load fills it.
         */
        AlertInfo() {}

        AlertInfo(Level level, String deviceName, int titleRes, int messageRes) {
            this.level = level;
            this.deviceName = deviceName;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        public void setButton(int textRes, int id) {
            buttonTextRes = textRes;
            buttonId = id;
        }

        // Title and message are "res:" references; only names from the allowed list are resolved
        void load(Context context, Map map) {
            // fromString maps any level name it does not recognize to INVALID.
            level = Level.fromString((String) map.get("level"));

            String title = (String) map.get("title");
            // The text after the four-character "res:" prefix must be in the allowed list, while
            // the full string, prefix included, goes to the resource lookup. Anything else sets
            // titleRes to 0, which makes isValid false.
            if (title.startsWith("res:") && Arrays.asList(AppSettings.ALLOWED_STRING_RESOURCES).contains(title.substring(4))) {
                titleRes = ResourceIds.getResourceId(context, title, "string", 0);
            } else {
                titleRes = 0;
            }

            String message = (String) map.get("message");
            if (message.startsWith("res:") && Arrays.asList(AppSettings.ALLOWED_STRING_RESOURCES).contains(message.substring(4))) {
                // prefer the HTML variant of the message when one exists
                messageRes = ResourceIds.getResourceId(context, message + "_html", "string", 0);
                // Falls back to the plain name when no "_html" variant resolves.
                if (messageRes == 0) {
                    messageRes = ResourceIds.getResourceId(context, message, "string", 0);
                }
            } else {
                messageRes = 0;
            }
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        /**
         * Needs a known level and both ids non-zero; for example, WARNING with messageRes 0 is
         * invalid, so updateAlert hides it.
         */
        public boolean isValid() {
            return level != Level.INVALID && titleRes != 0 && messageRes != 0;
        }

        public Level getLevel() {
            return level;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getMessageRes() {
            return messageRes;
        }

        public int getButtonTextRes() {
            return buttonTextRes;
        }

        public int getButtonId() {
            return buttonId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public enum Level {
            INVALID,
            WARNING,
            ERROR,
            BLUETOOTH,
            WIFI;

            /**
             * Upper-cases with Locale.ROOT so matching does not depend on the device locale; for
             * example, "warning" gives WARNING and "info" gives INVALID.
             */
            static Level fromString(String s) {
                String name = s.toUpperCase(Locale.ROOT);
                for (Level level : values()) {
                    if (level.toString().equals(name)) {
                        return level;
                    }
                }
                return INVALID;
            }

            /**
             * INVALID gets no icon and returns 0.
             */
            public int getIconRes() {
                int iconRes = 0;
                switch (this) {
                    case WARNING:
                        iconRes = R.drawable.alert_badge_attribute_alert_yellow;
                        break;
                    case ERROR:
                        iconRes = R.drawable.alert_badge_attribute_alert_red;
                        break;
                    case BLUETOOTH:
                        iconRes = R.drawable.alert_badge_bluetooth_on;
                        break;
                    case WIFI:
                        iconRes = R.drawable.alert_badge_device_lost_connection;
                        break;
                    default:
                        break;
                }
                return iconRes;
            }

            /**
             * Only ERROR gets the failure color; every other level, INVALID included, uses the
             * error color.
             */
            public int getColorRes() {
                int colorRes;
                switch (this) {
                    case ERROR:
                        colorRes = R.color.colors_failure_01;
                        break;
                    default:
                        colorRes = R.color.colors_error_01;
                        break;
                }
                return colorRes;
            }
        }
    }

    /**
     * Pairs an action with the device it concerns. Fields and the Action enum are package-private,
     * so only code in this package reads them.
     */
    public static class CardEvent {
        Action action;
        DeviceModel deviceModel;

        CardEvent(Action action, DeviceModel deviceModel) {
            this.action = action;
            this.deviceModel = deviceModel;
        }

        enum Action {
            WIFI_SETUP,
            REMOVE_DEVICE,
            OFFLINE_SCHEDULES,
            EDIT_LOCATION,
            DEVICE_NAME_CHANGED
        }
    }
}
