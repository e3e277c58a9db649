package io.drarino.sdk.scheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;

/**
 * One set point of an offline schedule: a weekday, an hour and a minute in the device's time
 * zone (see OfflineSchedule.getTimeZone), and the attribute values the device applies at that
 * time. getDisplayCalendar gives the same moment in the phone's time zone.
 * <p>
 * Events sort by day, hour and minute (then by id); two events are equal only when they are the
 * same object, since an event changes while it is edited.
 * <p>
 * On the device an event is the text of one schedule slot attribute:
 * <pre>DAY HH:MM[ ID=VALUE]*</pre>
 * DAY is 1 (Sunday) to 7 (Saturday) as in java.util.Calendar, HH:MM the two-digit hour and
 * minute, and each ID=VALUE an attribute id and the wire form of its value, in which '%', ' '
 * and '=' are written as %25, %20 and %3D. For example "2 13:30 20=1 21=22.5 22=2".
 */
public class OfflineScheduleEvent implements Comparable<OfflineScheduleEvent> {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int id = nextId.getAndIncrement();
    private int day;
    private int hour;
    private int minute;
    private final List<Integer> attributeIds = new ArrayList<>();
    private final List<AttributeValue> attributeValues = new ArrayList<>();

    /**
     * The schedule slot that holds this event on the device, or -1 before it is written.
     */
    int slot = -1;
    /**
     * The slot text last read from or written to the device, or null; an event whose text
     * differs from it has changed since.
     */
    String syncedText;
    private boolean scheduled;

    /**
     * A new event at the current day, hour and minute, with no attribute values.
     */
    public OfflineScheduleEvent() {
        Calendar now = OfflineSchedule.getCurrentCalendar();
        day = now.get(Calendar.DAY_OF_WEEK);
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
    }

    /**
     * Unique within the process; it identifies the event while its time and values change.
     */
    public int getId() {
        return id;
    }

    /**
     * The weekday in the device's time zone, Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    public int getDayOfWeek() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * dayOfWeek is a Calendar.DAY_OF_WEEK value in the device's time zone.
     */
    public void setDay(int dayOfWeek) {
        if (dayOfWeek < Calendar.SUNDAY || dayOfWeek > Calendar.SATURDAY) {
            throw new IllegalArgumentException("day of week out of range: " + dayOfWeek);
        }
        this.day = dayOfWeek;
    }

    public void setHour(int hour) {
        if (hour < 0 || hour > 23) {
            throw new IllegalArgumentException("hour out of range: " + hour);
        }
        this.hour = hour;
    }

    public void setMinute(int minute) {
        if (minute < 0 || minute > 59) {
            throw new IllegalArgumentException("minute out of range: " + minute);
        }
        this.minute = minute;
    }

    /**
     * A new calendar in the device's time zone, in the current week, at this event's day, hour
     * and minute (seconds zero). Changing it does not change the event.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance(OfflineSchedule.getTimeZone());
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The moment of getCalendar in the phone's time zone, for showing and for picking the
     * weekday the user sees.
     */
    public Calendar getDisplayCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCalendar().getTimeInMillis());
        return calendar;
    }

    public int getAttributeCount() {
        return attributeIds.size();
    }

    public int getAttributeId(int index) {
        return attributeIds.get(index);
    }

    public AttributeValue getAttributeValue(int index) {
        return attributeValues.get(index);
    }

    /**
     * Sets the value of one attribute; an attribute already present keeps its place.
     */
    public void putAttribute(int attributeId, AttributeValue value) {
        if (value == null) {
            throw new IllegalArgumentException("null value for attribute " + attributeId);
        }
        int index = attributeIds.indexOf(attributeId);
        if (index >= 0) {
            attributeValues.set(index, value);
        } else {
            attributeIds.add(attributeId);
            attributeValues.add(value);
        }
    }

    public void clearAttributes() {
        attributeIds.clear();
        attributeValues.clear();
    }

    /**
     * True while the event belongs to a schedule: added to it, or read from the device, and not
     * removed since.
     */
    public boolean isScheduled() {
        return scheduled;
    }

    void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /**
     * Takes the day, time and attribute values of another event; the id stays.
     */
    void copyTimeAndAttributes(OfflineScheduleEvent other) {
        day = other.day;
        hour = other.hour;
        minute = other.minute;
        attributeIds.clear();
        attributeIds.addAll(other.attributeIds);
        attributeValues.clear();
        attributeValues.addAll(other.attributeValues);
    }

    @Override
    public int compareTo(OfflineScheduleEvent other) {
        int result = Integer.compare(day, other.day);
        if (result == 0) {
            result = Integer.compare(hour * 60 + minute, other.hour * 60 + other.minute);
        }
        if (result == 0) {
            result = Integer.compare(id, other.id);
        }
        return result;
    }

    @Override
    public String toString() {
        return "OfflineScheduleEvent " + id + " [" + toSlotText() + "]";
    }

    /**
     * The slot text of this event (see the class comment).
     */
    String toSlotText() {
        StringBuilder text = new StringBuilder();
        text.append(day).append(' ');
        text.append(twoDigits(hour)).append(':').append(twoDigits(minute));
        for (int i = 0; i < attributeIds.size(); i++) {
            text.append(' ').append(attributeIds.get(i)).append('=').append(escape(attributeValues.get(i).toString()));
        }
        return text.toString();
    }

    /**
     * Reads a slot text. Values get the data type of the device's attribute; values of attributes
     * the device does not have are kept as text. Throws IllegalArgumentException when the text is
     * not a slot text.
     */
    static OfflineScheduleEvent fromSlotText(String text, DeviceModel deviceModel) {
        String[] parts = text.trim().split(" +");
        if (parts.length < 2) {
            throw new IllegalArgumentException("not a schedule slot: '" + text + "'");
        }
        OfflineScheduleEvent event = new OfflineScheduleEvent();
        String[] time = parts[1].split(":");
        if (time.length != 2) {
            throw new IllegalArgumentException("no HH:MM time in schedule slot: '" + text + "'");
        }
        event.setDay(Integer.parseInt(parts[0]));
        event.setHour(Integer.parseInt(time[0]));
        event.setMinute(Integer.parseInt(time[1]));

        for (int i = 2; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            if (equals <= 0) {
                throw new IllegalArgumentException("no ID=VALUE in schedule slot: '" + text + "'");
            }
            int attributeId = Integer.parseInt(parts[i].substring(0, equals));
            String value = unescape(parts[i].substring(equals + 1));
            DeviceProfile.Attribute attribute = deviceModel.getAttributeById(attributeId);
            AttributeValue.DataType dataType = (attribute != null) ? attribute.getDataType() : AttributeValue.DataType.STRING;
            event.putAttribute(attributeId, new AttributeValue(value, dataType));
        }
        return event;
    }

    private static String twoDigits(int n) {
        return (n < 10) ? "0" + n : Integer.toString(n);
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '%':
                    out.append("%25");
                    break;
                case ' ':
                    out.append("%20");
                    break;
                case '=':
                    out.append("%3D");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            if (c == '%') {
                if (i + 3 > value.length()) {
                    throw new IllegalArgumentException("cut escape in schedule value: '" + value + "'");
                }
                out.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                out.append(c);
                i += 1;
            }
        }
        return out.toString();
    }
}
