/*
 * Shows a schedule's events in sticky-header sections, one per weekday that has events, with each
 * section's events kept in sorted order. Sections live in a SparseArray keyed by weekday value,
 * whose keys stay in ascending order, so section index i is the i-th weekday present; every
 * section lookup goes through valueAt or indexOfValue. The constructor and refresh fill the
 * sections from the schedule through insertEvent. addEvent, removeEvent and onEventChanged keep
 * the sections in step with later edits and send the narrowest change notice they can. Clicks on
 * any item row are forwarded to the shared updates subject.
 */
package io.drarino.tokui.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.scheduler.OfflineSchedule;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;

public class OfflineScheduleAdapter extends SectioningAdapter {

    /**
     * Events of one weekday, kept sorted by the events' natural order so that binarySearch in
     * insertEvent and onEventChanged stays valid.
     */
    private static class DaySection {
        int weekday;
        ArrayList<OfflineScheduleEvent> events = new ArrayList<>();
    }

    /**
     * An initial capacity of seven gives one slot per weekday.
     */
    private final SparseArray<DaySection> days = new SparseArray<>(7);
    private final OfflineSchedule scheduleStore;
    private rx.subjects.PublishSubject<OfflineScheduleEvent> updates = rx.subjects.PublishSubject.create();

    static class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        @Bind(R.id.schedule_day_text)
        TextView mTitleTextView;

        HeaderViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.listheader_offline_schedule, parent, false));
            ButterKnife.bind(this, itemView);
        }

        void bindDay(DaySection day) {
            // getWeekdays is indexed by the Calendar day constants, so weekday must run from 1 for
            // Sunday to 7 for Saturday for the lookup to land on a name.
            String[]weekdays = DateFormatSymbols.getInstance().getWeekdays();
            mTitleTextView.setText(weekdays[day.weekday].toUpperCase());
        }

    }

    public void clear() {

    }


    public OfflineScheduleAdapter(OfflineSchedule scheduleStore) {
        super();
        this.scheduleStore = scheduleStore;
        // Fills the sections without notifications, because no observer is attached while the
        // adapter is still being built.
        this.scheduleStore.forEachEvent(new rx.functions.Action1() {
            @Override
            public void call(Object scheduleEvent) {
                insertEvent((OfflineScheduleEvent) scheduleEvent, false);
            }
        });
    }

    /**
     * Drops every section and fills them again from the schedule, for when the schedule was reset
     * and read anew; then the whole list is redrawn.
     */
    public void refresh() {
        days.clear();
        this.scheduleStore.forEachEvent(new rx.functions.Action1() {
            @Override
            public void call(Object scheduleEvent) {
                insertEvent((OfflineScheduleEvent) scheduleEvent, false);
            }
        });
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Adds the event to its weekday section, creating the section if needed, and returns the
     * position the event took. With notify set, a new section is announced at its sorted index;
     * item notices are left to the caller.
     */
    private int insertEvent(OfflineScheduleEvent event, boolean notify) {
        int weekday = event.getDayOfWeek();
        DaySection day = days.get(weekday);

        if (day == null) {
            day = new DaySection();
            day.weekday = weekday;
            days.put(weekday, day);

            if (notify)
                notifySectionInserted(days.indexOfValue(day));
        }

        // Example: with events [a, c, d] and a new b, binarySearch gives -2, so index is 1 and the
        // list becomes [a, b, c, d]. An equal event found at k makes the new one go in at k, ahead
        // of it.
        int index = Collections.binarySearch(day.events, event);
        if (index < 0)
            index = -index - 1;  // binarySearch returns -insertion point (-1) on not found.
        day.events.add(index, event);
        return index;
    }

    /**
     * Searches every section by equals rather than by the event's weekday, because a changed event
     * may still sit under its old day. Returns null if no section holds the event.
     */
    private DaySection findDay(OfflineScheduleEvent event) {
        DaySection result = null;
        int N = days.size();
        for (int i = 0; i < N; i++) {
            DaySection day = days.valueAt(i);
            int index = day.events.indexOf(event);
            if (index != -1) {
                result = day;
                break;
            }
        }
        return result;
    }

    public void onEventChanged(OfflineScheduleEvent event) {
        DaySection day = findDay(event);
        if (day == null)
            return;

        // The day has moved: the event leaves its old section and is inserted into the new one.
        // Because section sizes, and perhaps the section list, change, everything is redrawn.
        if (day.weekday != event.getDayOfWeek()) {
            int index = day.events.indexOf(event);
            day.events.remove(index);
            insertEvent(event, false);
            notifyAllSectionsDataSetChanged();

        } else {
            int index = day.events.indexOf(event);
            if (index >= 0) {
                day.events.remove(index);
                // Re-sorts by removing the event and searching again, so a change to the fields
                // that order events moves it. Example: at index 1 of [a, b, c], if b now sorts
                // after c the insertion point is 2 and the full refresh runs; if it is still 1,
                // only that item is reported.
                int insertionPoint = Collections.binarySearch(day.events, event);
                if (insertionPoint < 0)
                    insertionPoint = -insertionPoint - 1;  // binarySearch returns -insertion point (-1) on not found.
                day.events.add(insertionPoint, event);

                if (insertionPoint != index)
                    notifyAllSectionsDataSetChanged();  // Order changed, refresh everything
                else {
                    notifySectionItemChanged(days.indexOfValue(day), index);
                }
            }
        }
    }

    /**
     * insertEvent announces only a new section. The item notice follows here, with the position
     * found again by equals in the event's weekday section.
     */
    public void addEvent(OfflineScheduleEvent event) {
        insertEvent(event, true);
        DaySection day = days.get(event.getDayOfWeek());
        if (day != null) {
            int index = day.events.indexOf(event);
            if (index >= 0)
                notifySectionItemInserted(days.indexOfValue(day), index);
        }
    }

    /**
     * Looks only in the section of the event's current weekday, and an event not found there is
     * left alone. An emptied section stays in place with its header.
     */
    public void removeEvent(OfflineScheduleEvent event) {
        DaySection day = days.get(event.getDayOfWeek());
        if (day != null) {
            int index = day.events.indexOf(event);
            if (index >= 0) {
                day.events.remove(index);
                notifySectionItemRemoved(days.indexOfValue(day), index);
            }
        }

    }

    @Override
    public int getNumberOfSections() {
        return days.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Section index follows the SparseArray's index order, the same order the notify calls
        // use.
        return days.valueAt(sectionIndex).events.size();
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new HeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder headerViewHolder, int sectionIndex, int headerType) {
        ((HeaderViewHolder) headerViewHolder).bindDay(days.valueAt(sectionIndex));
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // Every new row holder shares the schedule's device model for its summaries. Its clicks
        // are piped into updates, so one subscription to getUpdates covers all rows.
        final OfflineScheduleEventViewHolder holder = new OfflineScheduleEventViewHolder(parent, scheduleStore.getDeviceModel());
        holder.getClicks().subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object scheduleEvent) {
                updates.onNext((OfflineScheduleEvent) scheduleEvent);
            }
        });
        return holder;
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        DaySection day = days.valueAt(sectionIndex);
        OfflineScheduleEvent event = day.events.get(itemIndex);
        ((OfflineScheduleEventViewHolder)viewHolder).bindEvent(event);
    }

    public Observable<OfflineScheduleEvent> getUpdates() {
        return updates;
    }
}
