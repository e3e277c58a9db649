package io.drarino.sdk.client.drarino.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The rule models of the automation API. A rule runs its device actions on demand, on a schedule,
 * or when a device's attributes meet its filter criteria, and may notify the account.
 * Their JSON is read from and written to their fields, so the helper getters are not part of it.
 */
public class DeviceRules {

    private DeviceRules() {
    }

    /**
     * An attribute id and a value in wire form.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActionValue {
        private int id;
        private String value;

        public ActionValue() {
        }

        public ActionValue(int id, String value) {
            this.id = id;
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        private ActionValue copy() {
            return new ActionValue(id, value);
        }
    }

    /**
     * The attribute values a rule writes to one device. Each attribute id appears at most once.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeviceAction {
        private String deviceId;
        private List<ActionValue> attributes = new ArrayList<>();

        public DeviceAction() {
        }

        /**
         * A copy whose attribute values can change without touching the original's.
         */
        public DeviceAction(DeviceAction other) {
            deviceId = other.deviceId;
            copyAttributesFrom(other);
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public Iterable<ActionValue> getAttributes() {
            return attributes;
        }

        public ActionValue getAttributeById(int id) {
            for (ActionValue value : attributes) {
                if (value.getId() == id) {
                    return value;
                }
            }
            return null;
        }

        public ActionValue getFirstAttribute() {
            return attributes.isEmpty() ? null : attributes.get(0);
        }

        public boolean hasAttribute(int id) {
            return getAttributeById(id) != null;
        }

        public boolean hasAttributes() {
            return !attributes.isEmpty();
        }

        /**
         * Replaces the value already held for the same attribute id, if any.
         */
        public void addAttribute(ActionValue value) {
            for (int i = 0; i < attributes.size(); i++) {
                if (attributes.get(i).getId() == value.getId()) {
                    attributes.set(i, value);
                    return;
                }
            }
            attributes.add(value);
        }

        public void addAttribute(int id, String value) {
            addAttribute(new ActionValue(id, value));
        }

        public void clearAttributes() {
            attributes.clear();
        }

        /**
         * Replaces this action's values with copies of the other action's.
         */
        public void copyAttributesFrom(DeviceAction other) {
            attributes.clear();
            for (ActionValue value : other.attributes) {
                attributes.add(value.copy());
            }
        }
    }

    /**
     * A condition on one attribute of one device: the device's value compared with the criteria's
     * value. A trigger criteria starts the rule when it becomes true; others only have to hold.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeviceFilterCriteria {

        public enum Operation {
            NONE,
            EQUALS,
            LESS_THAN,
            GREATER_THAN
        }

        private String deviceId;
        private Operation operation = Operation.NONE;
        private boolean trigger;
        private ActionValue attribute;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public Operation getOperation() {
            return operation;
        }

        public void setOperation(Operation operation) {
            this.operation = operation;
        }

        public void setTrigger(boolean trigger) {
            this.trigger = trigger;
        }

        public ActionValue getAttribute() {
            return attribute;
        }

        public void setAttribute(ActionValue attribute) {
            this.attribute = attribute;
        }

        private boolean refersToAttribute(int attributeId) {
            return attribute != null && attribute.getId() == attributeId;
        }

        private DeviceFilterCriteria copy() {
            DeviceFilterCriteria copy = new DeviceFilterCriteria();
            copy.deviceId = deviceId;
            copy.operation = operation;
            copy.trigger = trigger;
            copy.attribute = (attribute != null) ? attribute.copy() : null;
            return copy;
        }
    }

    /**
     * A time of day in a time zone (an ID such as "Europe/Paris"; null means the cloud's zone).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Time {
        public int hour;
        public int minute;
        public int seconds;
        public String timeZone;

        private Time copy() {
            Time copy = new Time();
            copy.hour = hour;
            copy.minute = minute;
            copy.seconds = seconds;
            copy.timeZone = timeZone;
            return copy;
        }
    }

    /**
     * When a scheduled rule runs: at a time of day, on some days of the week. The cloud stores
     * schedules on their own and gives them an id.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Schedule {

        /**
         * Declared Sunday first, so ordinal() + 1 is the matching Calendar day constant.
         */
        public enum DayOfWeek {
            SUN,
            MON,
            TUE,
            WED,
            THU,
            FRI,
            SAT
        }

        private String scheduleId;
        private DayOfWeek[] daysOfWeek;
        private Time time;

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public DayOfWeek[] getDaysOfWeek() {
            return daysOfWeek;
        }

        public void setDaysOfWeek(DayOfWeek[] daysOfWeek) {
            this.daysOfWeek = daysOfWeek;
        }

        public Time getTime() {
            return time;
        }

        public void setTime(Time time) {
            this.time = time;
        }

        private Schedule copy() {
            Schedule copy = new Schedule();
            copy.scheduleId = scheduleId;
            copy.daysOfWeek = (daysOfWeek != null) ? daysOfWeek.clone() : null;
            copy.time = (time != null) ? time.copy() : null;
            return copy;
        }
    }

    /**
     * A rule of the account. It is saved once the cloud has given it an id. Its type says what
     * starts it; a rule read without a type takes it from what it holds (a schedule, filter
     * criteria, or neither for on demand). Copies are deep, so an edited copy leaves the original
     * as it was until copyFrom.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Rule {

        public enum RuleType {
            NONE,
            ON_DEMAND,
            SCHEDULE,
            DEVICE_LINK
        }

        private static final AtomicLong nextLocalId = new AtomicLong(1);

        /**
         * Identifies this object in lists for the life of the process; never sent.
         */
        @JsonIgnore
        private final long localId = nextLocalId.getAndIncrement();

        private String ruleId;
        private String label;
        private RuleType type;
        private boolean enabled = true;
        private Vector<DeviceAction> deviceActions;
        private Vector<DeviceFilterCriteria> deviceFilterCriteria;
        private String scheduleId;
        private Schedule schedule;
        private String accountNotificationId;

        /**
         * For Jackson, which fills the fields from the cloud's JSON.
         */
        private Rule() {
        }

        public Rule(RuleType type) {
            this.type = type;
        }

        public Rule(Rule other) {
            copyFrom(other);
        }

        /**
         * Unique to this object and kept by copyFrom, so a list keeps its ids while it is
         * re-sorted or its rules are updated in place. A copy made with Rule(Rule) gets its own.
         */
        public long getLocalId() {
            return localId;
        }

        /**
         * Makes this rule a deep copy of the other one (its local id stays its own).
         */
        public void copyFrom(Rule other) {
            ruleId = other.ruleId;
            label = other.label;
            type = other.type;
            enabled = other.enabled;
            scheduleId = other.scheduleId;
            schedule = (other.schedule != null) ? other.schedule.copy() : null;
            accountNotificationId = other.accountNotificationId;

            if (other.deviceActions != null) {
                deviceActions = new Vector<>();
                for (DeviceAction action : other.deviceActions) {
                    deviceActions.add(new DeviceAction(action));
                }
            } else {
                deviceActions = null;
            }

            if (other.deviceFilterCriteria != null) {
                deviceFilterCriteria = new Vector<>();
                for (DeviceFilterCriteria criteria : other.deviceFilterCriteria) {
                    deviceFilterCriteria.add(criteria.copy());
                }
            } else {
                deviceFilterCriteria = null;
            }
        }

        public String getRuleId() {
            return ruleId;
        }

        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public boolean isSaved() {
            return ruleId != null && !ruleId.isEmpty();
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean hasLabel() {
            return label != null && !label.isEmpty();
        }

        public RuleType getType() {
            if (type != null) {
                return type;
            }
            if (schedule != null || scheduleId != null) {
                return RuleType.SCHEDULE;
            }
            if (deviceFilterCriteria != null) {
                return RuleType.DEVICE_LINK;
            }
            return RuleType.ON_DEMAND;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        /**
         * The rule's schedule, which is the stored schedule the rule names: one read or copied
         * without its id takes the rule's scheduleId, so saving it updates that schedule.
         */
        public Schedule getSchedule() {
            if (schedule != null && schedule.scheduleId == null) {
                schedule.scheduleId = scheduleId;
            }
            return schedule;
        }

        public void setSchedule(Schedule schedule) {
            this.schedule = schedule;
        }

        public void setAccountNotificationId(String accountNotificationId) {
            this.accountNotificationId = accountNotificationId;
        }

        public boolean hasNotificationId() {
            return accountNotificationId != null && !accountNotificationId.isEmpty();
        }

        // ---- device actions ----

        /**
         * The rule's own list (null when it has none), so changes to it change the rule.
         */
        public Vector<DeviceAction> getDeviceActions() {
            return deviceActions;
        }

        public void setDeviceActions(Vector<DeviceAction> deviceActions) {
            this.deviceActions = deviceActions;
        }

        public void addDeviceAction(DeviceAction action) {
            if (deviceActions == null) {
                deviceActions = new Vector<>();
            }
            deviceActions.add(action);
        }

        public DeviceAction getActionForDevice(String deviceId) {
            if (deviceActions != null && deviceId != null) {
                for (DeviceAction action : deviceActions) {
                    if (deviceId.equals(action.getDeviceId())) {
                        return action;
                    }
                }
            }
            return null;
        }

        /**
         * The first action that writes at least one attribute, or null.
         */
        public DeviceAction getActionWithAttributes() {
            if (deviceActions != null) {
                for (DeviceAction action : deviceActions) {
                    if (action.hasAttributes()) {
                        return action;
                    }
                }
            }
            return null;
        }

        /**
         * True when some action writes at least one attribute; actions without values do nothing.
         */
        public boolean hasActions() {
            return getActionWithAttributes() != null;
        }

        // ---- device filter criteria ----

        /**
         * The rule's own list; null while the rule has never had criteria.
         */
        public Vector<DeviceFilterCriteria> getDeviceFilterCriteria() {
            return deviceFilterCriteria;
        }

        /**
         * Gives the rule an empty criteria list, so it is a device-triggered rule waiting for its
         * trigger.
         */
        public void initDeviceFilterCriteria() {
            if (deviceFilterCriteria == null) {
                deviceFilterCriteria = new Vector<>();
            }
        }

        public void addDeviceFilterCriteria(DeviceFilterCriteria criteria) {
            initDeviceFilterCriteria();
            deviceFilterCriteria.add(criteria);
        }

        /**
         * True when some criteria compares an attribute, i.e. the rule has a usable condition.
         */
        public boolean hasDeviceFilterCriteria() {
            if (deviceFilterCriteria != null) {
                for (DeviceFilterCriteria criteria : deviceFilterCriteria) {
                    if (criteria.getAttribute() != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The criteria for this attribute of this device, or null.
         */
        public DeviceFilterCriteria getDeviceFilterCriteriaById(String deviceId, int attributeId) {
            if (deviceFilterCriteria != null) {
                for (DeviceFilterCriteria criteria : deviceFilterCriteria) {
                    if (criteria.refersToAttribute(attributeId) && equal(deviceId, criteria.getDeviceId())) {
                        return criteria;
                    }
                }
            }
            return null;
        }

        public boolean isAttributeInDeviceFilter(int attributeId) {
            if (deviceFilterCriteria != null) {
                for (DeviceFilterCriteria criteria : deviceFilterCriteria) {
                    if (criteria.refersToAttribute(attributeId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The criteria that starts the rule: the first one marked as trigger, else the first one,
         * else null.
         */
        public DeviceFilterCriteria getDeviceTrigger() {
            if (deviceFilterCriteria == null || deviceFilterCriteria.isEmpty()) {
                return null;
            }
            for (DeviceFilterCriteria criteria : deviceFilterCriteria) {
                if (criteria.trigger) {
                    return criteria;
                }
            }
            return deviceFilterCriteria.get(0);
        }

        /**
         * True for a device-triggered rule whose trigger is missing or lacks its device or the
         * attribute it compares, so it can never start.
         */
        public boolean hasInvalidTrigger() {
            if (getType() != RuleType.DEVICE_LINK) {
                return false;
            }
            DeviceFilterCriteria trigger = getDeviceTrigger();
            return trigger == null || trigger.getDeviceId() == null || trigger.getAttribute() == null
                    || trigger.getOperation() == null || trigger.getOperation() == DeviceFilterCriteria.Operation.NONE;
        }

        /**
         * Removes every criteria; the (empty) list stays.
         */
        public void clearDeviceFilterCriteria() {
            if (deviceFilterCriteria != null) {
                deviceFilterCriteria.clear();
            }
        }

        /**
         * Removes the criteria on this attribute of this device; a null device id matches every
         * device.
         */
        public void clearDeviceFilterCriteria(String deviceId, int attributeId) {
            if (deviceFilterCriteria != null) {
                Iterator<DeviceFilterCriteria> it = deviceFilterCriteria.iterator();
                while (it.hasNext()) {
                    DeviceFilterCriteria criteria = it.next();
                    if (criteria.refersToAttribute(attributeId) && (deviceId == null || deviceId.equals(criteria.getDeviceId()))) {
                        it.remove();
                    }
                }
            }
        }

        /**
         * Adds copies of the other rule's criteria to this rule's.
         */
        public void copyDeviceFilterCriteriaFrom(Rule other) {
            initDeviceFilterCriteria();
            if (other.deviceFilterCriteria != null) {
                for (DeviceFilterCriteria criteria : other.deviceFilterCriteria) {
                    deviceFilterCriteria.add(criteria.copy());
                }
            }
        }

        private static boolean equal(String a, String b) {
            return (a == null) ? (b == null) : a.equals(b);
        }
    }
}
