package io.drarino.sdk.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.DeviceCollection;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.device.DeviceProfileCollection;

/**
 * The rules of the offline schedule the schedule jobs rest on: an event's slot text read and
 * written back unchanged (the device keeps it, and a schedule written again must not rewrite
 * untouched slots), texts that are no slot refused, and the limits of a full schedule and a full
 * day. The device is the stand-in's air conditioner as the app's model holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineScheduleSlotsTest {

    private static final String PROFILE = "stubs/standin/cloud/ac-profile.json";

    @Test
    public void aSlotTextReadsAndWritesBackUnchanged() throws IOException {
        DeviceModel device = device("");
        String text = "3 07:05 1=1 3=22.5 5=3 900=a%20b%3Dc%25";

        OfflineScheduleEvent event = OfflineScheduleEvent.fromSlotText(text, device);

        assertEquals(Calendar.TUESDAY, event.getDayOfWeek());
        assertEquals(7, event.getHour());
        assertEquals(5, event.getMinute());
        assertEquals(AttributeValue.DataType.BOOLEAN, event.getAttributeValue(0).getDataType());
        assertEquals("22.5", event.getAttributeValue(1).toString());
        // An attribute the device doesn't know keeps its text, unescaped.
        assertEquals("a b=c%", event.getAttributeValue(3).toString());
        assertEquals(text, event.toSlotText());

        for (String notASlot : new String[] {"3", "8 07:00", "3 7h00", "3 07:00 1", "3 25:00", "3 07:00 1=%2"}) {
            try {
                OfflineScheduleEvent.fromSlotText(notASlot, device);
                fail("Read as a slot: " + notASlot);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void aFullScheduleAndAFullDayTakeNoMoreEvents() throws IOException {
        // Four events on one day, four on the next: all eight slots.
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            Calendar at = OfflineSchedule.toCalendar(i < 4 ? Calendar.MONDAY : Calendar.TUESDAY, 8 + i % 4, 0);
            slots.append(String.format(Locale.US, ", \"%d\": \"%d %02d:00 1=1\"", 59011 + i, at.get(Calendar.DAY_OF_WEEK), at.get(Calendar.HOUR_OF_DAY)));
        }
        OfflineSchedule schedule = new OfflineSchedule();
        schedule.setDeviceModel(device(slots.toString()));
        schedule.readFromDevice();

        assertEquals(8, schedule.getMaxEventCount());
        assertTrue(schedule.isFull());
        schedule.addEvent(new OfflineScheduleEvent());
        assertEquals(8, schedule.getEventCount());

        // A slot emptied on the device: room in the schedule, but not on a day with four events.
        OfflineSchedule oneFree = new OfflineSchedule();
        oneFree.setDeviceModel(device(slots.toString().replaceFirst("\"59018\": \"[^\"]*\"", "\"59018\": \"\"")));
        oneFree.readFromDevice();
        assertFalse(oneFree.isFull());
        assertTrue(oneFree.isDayFull(Calendar.MONDAY));
        assertFalse(oneFree.isDayFull(Calendar.TUESDAY));
        assertFalse(oneFree.isDayFull(Calendar.WEDNESDAY));
        OfflineScheduleEvent added = new OfflineScheduleEvent();
        oneFree.addEvent(added);
        assertEquals(8, oneFree.getEventCount());
        assertTrue(oneFree.isFull());
    }

    /** The stand-in's air conditioner with these attribute values (JSON members after "1"). */
    private static DeviceModel device(String moreAttributes) throws IOException {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        DeviceProfile profile = mapper.readValue(new File(PROFILE), DeviceProfile.class);
        ObjectNode state = (ObjectNode) mapper.readTree("{\"available\": true, \"attributes\": {\"1\": \"1\"" + moreAttributes + "}}");
        DeviceCollection devices = new DeviceCollection(null, new DeviceProfileCollection(null, null, "en"));
        return devices.addOrUpdate("ac-1", state, profile);
    }
}
