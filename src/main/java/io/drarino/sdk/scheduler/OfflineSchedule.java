package io.drarino.sdk.scheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceRequest;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.utils.Analytics;

/**
 * The weekly offline schedule a device keeps and runs by itself: a list of OfflineScheduleEvent
 * set points and a master switch, stored in the device's attributes.
 * <ul>
 * <li>The master switch is bit 0 of the flags attribute ENABLED_ATTRIBUTE_ID (59001).</li>
 * <li>Each event takes one schedule slot: a string attribute whose semantic type is
 * "Offline Schedule Slot 1", "Offline Schedule Slot 2", ... (numbered from 1 without gaps).
 * A slot holds the event's text (see OfflineScheduleEvent), an empty slot the empty string.
 * The number of slots is the most events the schedule holds.</li>
 * <li>Days and times are in the device's time zone, UTC (getTimeZone); toCalendar converts the
 * day and time the user picks, and OfflineScheduleEvent.getDisplayCalendar converts back.</li>
 * </ul>
 * readFromDevice reads the slots from the device model, writeToDevice writes the slots that
 * changed in one request through DeviceModel.writeModelValues. A slot's value is the model's
 * pending value (what was written and the device has not confirmed yet, see
 * DeviceModel.readPendingValue), else the device's. Events added, changed or removed here but
 * not yet written are kept when the schedule is read again, so a read never undoes local edits.
 * <p>
 * Between start and stop the schedule reads itself again on every update of its device model.
 * getEntryObservable emits each event that is added, removed or changed, whether here or on the
 * device. Methods may be called from any thread; the observable emits on the thread that made
 * the change.
 */
public class OfflineSchedule {

    /**
     * Flags attribute whose bit 0 is the schedule's master switch.
     */
    public static final int ENABLED_ATTRIBUTE_ID = 59001;
    public static final int ENABLED_FLAG = 0x00000001;
    /**
     * Followed by the slot number, 1 to the slot count.
     */
    public static final String SLOT_SEMANTIC_TYPE_PREFIX = "Offline Schedule Slot ";
    /**
     * The most events one weekday (as the user sees it) takes.
     */
    public static final int MAX_EVENTS_PER_DAY = 4;
    private static final int MAX_SLOTS = 64;

    private final List<OfflineScheduleEvent> events = new ArrayList<>();
    /**
     * Slots whose events were removed here and that writeToDevice has not emptied yet.
     */
    private final Set<Integer> releasedSlots = new HashSet<>();
    private final Subject<OfflineScheduleEvent, OfflineScheduleEvent> changes = PublishSubject.<OfflineScheduleEvent>create().toSerialized();
    private DeviceModel deviceModel;
    private Subscription updateSubscription;
    private DeviceProfile slotProfile;
    private List<DeviceProfile.Attribute> slotAttributes = Collections.emptyList();

    public OfflineSchedule() {
    }

    /**
     * The time zone of the days and times the device stores.
     */
    public static TimeZone getTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * Now, in the device's time zone.
     */
    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance(getTimeZone());
    }

    /**
     * The moment of the given weekday (Calendar.DAY_OF_WEEK), hour and minute of the current week
     * in the phone's time zone, as a calendar in the device's time zone: its DAY_OF_WEEK,
     * HOUR_OF_DAY and MINUTE are what an event for that moment stores.
     */
    public static Calendar toCalendar(int dayOfWeek, int hour, int minute) {
        Calendar local = Calendar.getInstance();
        local.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        local.set(Calendar.SECOND, 0);
        local.set(Calendar.MILLISECOND, 0);

        Calendar device = Calendar.getInstance(getTimeZone());
        device.setTimeInMillis(local.getTimeInMillis());
        return device;
    }

    /**
     * Whether the device's profile has the master switch and at least one schedule slot.
     */
    public static boolean isSupported(DeviceModel deviceModel) {
        if (deviceModel == null || deviceModel.getProfile() == null) {
            return false;
        }
        return deviceModel.getAttributeById(ENABLED_ATTRIBUTE_ID) != null
                && !findSlotAttributes(deviceModel.getProfile()).isEmpty();
    }

    private static List<DeviceProfile.Attribute> findSlotAttributes(DeviceProfile profile) {
        List<DeviceProfile.Attribute> slots = new ArrayList<>();
        for (int n = 1; n <= MAX_SLOTS; n++) {
            DeviceProfile.Attribute attribute = profile.findAttributeWithSemanticType(SLOT_SEMANTIC_TYPE_PREFIX + n);
            if (attribute == null) {
                break;
            }
            slots.add(attribute);
        }
        return slots;
    }

    /**
     * Another device drops the events of the previous one; a started schedule follows the new
     * device's updates.
     */
    public void setDeviceModel(DeviceModel deviceModel) {
        boolean started;
        synchronized (this) {
            if (this.deviceModel == deviceModel) {
                return;
            }
            started = updateSubscription != null;
        }
        stop();
        reset();
        synchronized (this) {
            this.deviceModel = deviceModel;
        }
        if (started && deviceModel != null) {
            start();
        }
    }

    public synchronized DeviceModel getDeviceModel() {
        return deviceModel;
    }

    /**
     * Reads the schedule from the device and keeps reading it on each device update until stop.
     */
    public void start() {
        synchronized (this) {
            DeviceModel model = requireDeviceModel();
            if (updateSubscription != null) {
                return;
            }
            updateSubscription = model.getUpdateObservable().subscribe(new Action1<Object>() {
                @Override
                public void call(Object update) {
                    readFromDevice();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    Analytics.logError(error);
                }
            });
        }
        readFromDevice();
    }

    public void start(DeviceModel deviceModel) {
        setDeviceModel(deviceModel);
        start();
    }

    public void stop() {
        Subscription subscription;
        synchronized (this) {
            subscription = updateSubscription;
            updateSubscription = null;
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Drops every event; the device is not written.
     */
    public void reset() {
        List<OfflineScheduleEvent> removed;
        synchronized (this) {
            removed = new ArrayList<>(events);
            for (OfflineScheduleEvent event : events) {
                unschedule(event);
            }
            events.clear();
            releasedSlots.clear();
        }
        emit(removed);
    }

    private DeviceModel requireDeviceModel() {
        if (deviceModel == null) {
            throw new IllegalStateException("OfflineSchedule has no device model");
        }
        return deviceModel;
    }

    private List<DeviceProfile.Attribute> getSlotAttributes() {
        DeviceProfile profile = (deviceModel != null) ? deviceModel.getProfile() : null;
        if (profile != slotProfile) {
            slotProfile = profile;
            slotAttributes = (profile != null) ? findSlotAttributes(profile) : Collections.<DeviceProfile.Attribute>emptyList();
        }
        return slotAttributes;
    }

    /**
     * The slot's pending text while a write of it is unconfirmed, else the device's ("" when it
     * has none).
     */
    private String currentSlotText(DeviceProfile.Attribute attribute) {
        AttributeValue value = deviceModel.readPendingValue(attribute);
        return (value != null) ? value.toString() : "";
    }

    private static boolean isChangedHere(OfflineScheduleEvent event) {
        return event.slot < 0 || event.syncedText == null || !event.syncedText.equals(event.toSlotText());
    }

    private static void unschedule(OfflineScheduleEvent event) {
        event.setScheduled(false);
        event.slot = -1;
        event.syncedText = null;
    }

    /**
     * Takes the events from the device's slots. An event in a slot whose text changed on the
     * device is updated in place, so it keeps its id.
     */
    public void readFromDevice() {
        List<OfflineScheduleEvent> changed = new ArrayList<>();
        synchronized (this) {
            DeviceModel model = requireDeviceModel();
            List<DeviceProfile.Attribute> slots = getSlotAttributes();

            List<OfflineScheduleEvent> result = new ArrayList<>();
            Set<Integer> keptSlots = new HashSet<>(releasedSlots);
            Map<Integer, OfflineScheduleEvent> syncedBySlot = new HashMap<>();
            for (OfflineScheduleEvent event : events) {
                if (isChangedHere(event)) {
                    result.add(event);
                    if (event.slot >= 0) {
                        keptSlots.add(event.slot);
                    }
                } else {
                    syncedBySlot.put(event.slot, event);
                }
            }

            for (int slot = 0; slot < slots.size(); slot++) {
                if (keptSlots.contains(slot)) {
                    continue;
                }
                OfflineScheduleEvent old = syncedBySlot.remove(slot);
                String text = currentSlotText(slots.get(slot));
                OfflineScheduleEvent read = null;
                if (!text.trim().isEmpty()) {
                    try {
                        read = OfflineScheduleEvent.fromSlotText(text, model);
                    } catch (IllegalArgumentException e) {
                        Analytics.logError("Device " + model.getId() + ": schedule slot " + (slot + 1) + " is unreadable: " + e.getMessage());
                    }
                }

                if (read == null) {
                    if (old != null) {
                        unschedule(old);
                        changed.add(old);
                    }
                    continue;
                }

                String readText = read.toSlotText();
                if (old != null) {
                    if (!readText.equals(old.syncedText)) {
                        old.copyTimeAndAttributes(read);
                        old.syncedText = readText;
                        changed.add(old);
                    }
                    result.add(old);
                } else {
                    read.slot = slot;
                    read.syncedText = readText;
                    read.setScheduled(true);
                    result.add(read);
                    changed.add(read);
                }
            }

            // Events of slots the profile no longer has.
            for (OfflineScheduleEvent event : syncedBySlot.values()) {
                unschedule(event);
                changed.add(event);
            }

            events.clear();
            events.addAll(result);
        }
        emit(changed);
    }

    /**
     * Writes, in one request, every slot whose text differs from the device's: new events take
     * the free slots from the first, and slots without an event are emptied. Events beyond the
     * slot count are dropped from the schedule.
     */
    public void writeToDevice() {
        List<OfflineScheduleEvent> dropped = new ArrayList<>();
        synchronized (this) {
            DeviceModel model = requireDeviceModel();
            List<DeviceProfile.Attribute> slots = getSlotAttributes();

            String[] texts = new String[slots.size()];
            List<OfflineScheduleEvent> unplaced = new ArrayList<>();
            for (OfflineScheduleEvent event : events) {
                if (event.slot >= 0 && event.slot < texts.length && texts[event.slot] == null) {
                    texts[event.slot] = event.toSlotText();
                } else {
                    unplaced.add(event);
                }
            }
            Collections.sort(unplaced);
            int free = 0;
            for (OfflineScheduleEvent event : unplaced) {
                while (free < texts.length && texts[free] != null) {
                    free++;
                }
                if (free < texts.length) {
                    event.slot = free;
                    texts[free] = event.toSlotText();
                } else {
                    Analytics.logError("Device " + model.getId() + ": no free schedule slot for " + event);
                    events.remove(event);
                    unschedule(event);
                    dropped.add(event);
                }
            }
            for (OfflineScheduleEvent event : events) {
                event.syncedText = texts[event.slot];
            }

            ArrayList<DeviceRequest> requests = new ArrayList<>();
            for (int slot = 0; slot < texts.length; slot++) {
                String text = (texts[slot] != null) ? texts[slot] : "";
                if (!text.equals(currentSlotText(slots.get(slot)))) {
                    requests.add(new DeviceRequest(slots.get(slot).getId(), text));
                }
            }
            releasedSlots.clear();

            // Sent under the lock: the model marks all the slots pending before it reports the
            // update, so no read between here and the device's answer sees the old texts.
            if (!requests.isEmpty()) {
                model.writeModelValues(null, requests);
            }
        }
        emit(dropped);
    }

    /**
     * Turns the master switch (bit 0 of the flags attribute) on or off; the other flags stay.
     */
    public void setEnabled(boolean enabled) {
        DeviceModel model;
        synchronized (this) {
            model = requireDeviceModel();
        }
        DeviceProfile.Attribute attribute = model.getAttributeById(ENABLED_ATTRIBUTE_ID);
        if (attribute == null) {
            Analytics.logError("Device " + model.getId() + " has no offline schedule switch");
            return;
        }
        int flags = readFlags(model, attribute);
        int newFlags = enabled ? (flags | ENABLED_FLAG) : (flags & ~ENABLED_FLAG);
        if (newFlags != flags || model.getAttributeCurrentValue(attribute) == null) {
            model.writeAttribute(attribute, new AttributeValue(Integer.toString(newFlags), attribute.getDataType()));
        }
    }

    /**
     * The master switch as the device reports it; off when the device has no value.
     */
    public boolean isEnabled() {
        DeviceModel model;
        synchronized (this) {
            model = requireDeviceModel();
        }
        DeviceProfile.Attribute attribute = model.getAttributeById(ENABLED_ATTRIBUTE_ID);
        return attribute != null && (readFlags(model, attribute) & ENABLED_FLAG) != 0;
    }

    private static int readFlags(DeviceModel model, DeviceProfile.Attribute attribute) {
        AttributeValue value = model.getAttributeCurrentValue(attribute);
        return (value != null && value.numericValue() != null) ? value.numericValue().intValue() : 0;
    }

    /**
     * Adds the event, to be written by the next writeToDevice. A full schedule, or one that
     * already has the event, is left as it is.
     */
    public void addEvent(OfflineScheduleEvent event) {
        synchronized (this) {
            if (events.contains(event)) {
                return;
            }
            if (isFull()) {
                Analytics.logError("Offline schedule is full; not adding " + event);
                return;
            }
            event.slot = -1;
            event.syncedText = null;
            event.setScheduled(true);
            events.add(event);
        }
        emit(Collections.singletonList(event));
    }

    /**
     * Removes the event; the next writeToDevice empties its slot.
     */
    public void removeEvent(OfflineScheduleEvent event) {
        boolean removed;
        synchronized (this) {
            removed = removeLocked(event);
        }
        if (removed) {
            emit(Collections.singletonList(event));
        }
    }

    /**
     * Removes every event for which the predicate returns true.
     */
    public void removeEvents(Func1<? super OfflineScheduleEvent, Boolean> predicate) {
        List<OfflineScheduleEvent> removed = new ArrayList<>();
        for (OfflineScheduleEvent event : snapshot()) {
            if (Boolean.TRUE.equals(predicate.call(event))) {
                synchronized (this) {
                    if (removeLocked(event)) {
                        removed.add(event);
                    }
                }
            }
        }
        emit(removed);
    }

    private boolean removeLocked(OfflineScheduleEvent event) {
        if (!events.remove(event)) {
            return false;
        }
        if (event.slot >= 0) {
            releasedSlots.add(event.slot);
        }
        unschedule(event);
        return true;
    }

    /**
     * The event with this id, or null when the schedule has none.
     */
    public synchronized OfflineScheduleEvent getEvent(int id) {
        for (OfflineScheduleEvent event : events) {
            if (event.getId() == id) {
                return event;
            }
        }
        return null;
    }

    /**
     * Calls the action with each event, in order of day and time, before returning.
     */
    public void forEachEvent(Action1<? super OfflineScheduleEvent> action) {
        for (OfflineScheduleEvent event : snapshot()) {
            action.call(event);
        }
    }

    private synchronized List<OfflineScheduleEvent> snapshot() {
        List<OfflineScheduleEvent> copy = new ArrayList<>(events);
        Collections.sort(copy);
        return copy;
    }

    /**
     * The first event on one of the days (in the device's time zone) at this hour and minute, or
     * null. No days (null) match no event.
     */
    public synchronized OfflineScheduleEvent findEvent(List<Integer> days, int hour, int minute) {
        if (days == null) {
            return null;
        }
        for (OfflineScheduleEvent event : events) {
            if (days.contains(event.getDayOfWeek()) && event.getHour() == hour && event.getMinute() == minute) {
                return event;
            }
        }
        return null;
    }

    public synchronized int getEventCount() {
        return events.size();
    }

    /**
     * The number of events on a weekday of the phone's time zone (Calendar.DAY_OF_WEEK).
     */
    public synchronized int getEventCountForDay(int dayOfWeek) {
        int count = 0;
        for (OfflineScheduleEvent event : events) {
            if (event.getDisplayCalendar().get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                count++;
            }
        }
        return count;
    }

    /**
     * The device's slot count; 0 without a device model.
     */
    public synchronized int getMaxEventCount() {
        return getSlotAttributes().size();
    }

    public synchronized boolean isFull() {
        return events.size() >= getMaxEventCount();
    }

    /**
     * Whether no event can be added on this weekday of the phone's time zone: the schedule is
     * full, or the day has MAX_EVENTS_PER_DAY events.
     */
    public synchronized boolean isDayFull(int dayOfWeek) {
        return isFull() || getEventCountForDay(dayOfWeek) >= MAX_EVENTS_PER_DAY;
    }

    /**
     * Emits each event added, removed or changed, here or on the device.
     */
    public Observable<OfflineScheduleEvent> getEntryObservable() {
        return changes.asObservable();
    }

    private void emit(List<OfflineScheduleEvent> changed) {
        for (OfflineScheduleEvent event : changed) {
            changes.onNext(event);
        }
    }
}
