/*
 * Row holder for one schedule event. bindEvent fills a time label and a readable summary of the
 * event's attribute settings, and a tap on the row emits the bound event on the clicks subject.
 * describeEvent turns each attribute into a label and value text using the device model's
 * presentation, with placeholders where labels are unknown.
 */
package io.drarino.tokui.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;

import org.zakariya.stickyheaders.SectioningAdapter.ItemViewHolder;

import java.util.Calendar;

class OfflineScheduleEventViewHolder extends ItemViewHolder implements View.OnClickListener {

    @Bind(R.id.schedule_time_text)
    TextView mTimeText;

    @Bind(R.id.schedule_summary_text)
    TextView mSummaryText;

    private OfflineScheduleEvent event;
    private final rx.subjects.PublishSubject<OfflineScheduleEvent> clicks = rx.subjects.PublishSubject.create();
    private final DeviceModel deviceModel;

    OfflineScheduleEventViewHolder(ViewGroup parent, DeviceModel deviceModel) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_offline_schedule, parent, false));
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        this.deviceModel = deviceModel;
    }

    /**
     * Builds "label: value" pairs joined by ", ", with no separator after the last. With two
     * attributes the result reads "A: x, B: y". Without a device model or presentation, the whole
     * result is one placeholder, and an attribute without options gets placeholders for both
     * parts.
     */
    public static String describeEvent(DeviceModel deviceModel, OfflineScheduleEvent event) {

        DeviceProfile.Presentation presentation = null;
        if (deviceModel != null)
            presentation = deviceModel.getPresentation();

        String result;
        if (presentation == null)
            result = "<no presentation>";
        else {
            result = "";
            int n = event.getAttributeCount();
            for (int i = 0; i < n; i++) {
                AttributeValue value = event.getAttributeValue(i);
                int attributeId = event.getAttributeId(i);
                DeviceProfile.AttributeOptions options = presentation.getAttributeOptionsById(attributeId);
                String itemName = "<no attribute label>";
                String valueDescription = "<no value label>";
                if (options != null) {
                    itemName = options.getLabel();
                    valueDescription = value.toString();

                    // Try pulling up a more user-friendly description for the value
                    DeviceProfile.Attribute attribute = deviceModel.getAttributeById(attributeId);
                    if (attribute != null) {
                        // Rebuilds the value's text as a typed AttributeValue using the
                        // attribute's data type, then asks findValueOptionsLabel for a label,
                        // passing the raw text as the second argument.
                        AttributeValue key = new AttributeValue(valueDescription, attribute.getDataType());
                        valueDescription = options.findValueOptionsLabel(key, valueDescription);
                    }
                }

                result += itemName + ": " + valueDescription;
                if (i < (n-1))
                    result += ", ";
            }
        }

        return result;
    }

    public void bindEvent(OfflineScheduleEvent event) {
        this.event = event;

        // Bind time
        Calendar calendar = OfflineSchedule.getCurrentCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, event.getHour());
        calendar.set(Calendar.MINUTE, event.getMinute());
        calendar.set(Calendar.SECOND, 0);

        String time = DateUtils.formatDateTime(mTimeText.getContext(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);

        mTimeText.setText(time);

        // Bind summary text
        String summary = describeEvent(deviceModel, event);
        mSummaryText.setText(summary);

    }

    @Override
    public void onClick(View view) {
        // Emits the event from the latest bindEvent, so a recycled row reports the event it
        // currently shows.
        clicks.onNext(event);
    }

    public Observable<OfflineScheduleEvent> getClicks() {
        return clicks;
    }

}
