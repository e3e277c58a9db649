/*
 * Shows how many hours a schedule runs and the clock time it ends. loadDuration seeds the view
 * from the shared schedule state, defaulting to 1 hour, then hands off to applyDuration, which
 * writes the value back into that state and recomputes the end time from the stored start hour and
 * minute.
 */
package io.drarino.tokui.presenters;

import rx.subjects.PublishSubject;

import io.drarino.tokui.views.OfflineScheduleDurationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DurationPresenter {
    private final OfflineSchedulePresenter.ScheduleState model;
    private final OfflineScheduleDurationView view;
    private final PublishSubject<Object> subject = PublishSubject.create();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.US);

    public DurationPresenter(OfflineScheduleDurationView view, OfflineSchedulePresenter.ScheduleState model) {
        this.view = view;
        this.model = model;
    }

    public void release() {
    }

    public void loadDuration() {
        int duration = 1;
        // Only a duration chosen earlier switches the view to its summary form; a fresh state
        // keeps the 1-hour default.
        if(model.endHour != null)
        {
            duration = model.endHour;
            view.showDurationSummary();
        }

        // Show the current duration
        view.setDuration(duration);
        applyDuration(duration);
    }

    /**
     * Needs model.startHour and model.startMinute set, since they are unboxed here. Example: start
     * 22:30 with duration 3 ends at 01:30 the next day, shown as "1:30AM".
     */
    public void applyDuration(int duration) {
        model.endHour = duration;
        view.setDurationText(Integer.toString(duration));
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, model.startHour);
        cal.set(Calendar.MINUTE, model.startMinute);
        cal.add(Calendar.HOUR_OF_DAY, duration);

        view.setTurnOffTimeText(timeFormat.format(cal.getTime()));
    }
}
