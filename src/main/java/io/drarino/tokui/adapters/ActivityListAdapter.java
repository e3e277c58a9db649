/*
 * Feeds an expandable list with sticky headers from account or device activity records, fetched in
 * pages of up to 100 through the SDK client. loadActivity starts a first request and returns a
 * subject. Each page arrives on the main thread in HistoryObserver, which appends the records,
 * tracks the largest createdTimestamp seen and forwards the page to that subject. loadMore reuses
 * the stored filter and that timestamp for a further account-wide page, but only while no request
 * is outstanding: subscription doubles as the in-flight flag, and completion, error and cancelLoad
 * clear it. Rows take their tint, icon and message from the record's historyType, and rows with
 * the same relative-day label share one header.
 */
package io.drarino.tokui.adapters;

import android.content.Context;
import android.graphics.ColorFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.models.ActivityResponse;
import io.drarino.sdk.utils.ErrorReporter;
import io.drarino.tokui.theme.ActivityColorFilters;

import java.util.Comparator;
import java.util.Date;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * Also acts as a raw Comparator that orders activity records newest first, and as the header
 * source for the sticky list.
 */
public class ActivityListAdapter extends com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter<ActivityResponse>
    implements Comparator, se.emilsjolander.stickylistheaders.StickyListHeadersAdapter
{
    private Context context;
    /**
     * Non-null only while a page request is running; loadMore starts nothing while it is set.
     */
    Subscription subscription;
    HistoryObserver historyObserver = new HistoryObserver();
    String filter;
    /**
     * Returned by every loadActivity call; HistoryObserver pushes each page into it after the rows
     * are added.
     */
    private PublishSubject<ActivityResponse[]> historySubject = PublishSubject.create();
    /**
     * Reused by getHeaderView, which sets its time on each call instead of allocating a new Date.
     */
    Date headerDate = new Date();
    ActivityColorFilters colorFilters;

    /**
     * Set to true whenever loadActivity starts; hasMore() reports it.
     */
    boolean hasMore;
    /**
     * Largest createdTimestamp seen across all pages, starting at 0; loadMore passes it to the
     * client as the paging cursor.
     */
    long lastTimestamp;

    public ActivityListAdapter(Context context)
    {
        super(context);

        this.context = context;

        colorFilters = new ActivityColorFilters(context);
    }

    private Context getContext()
    {
        return context;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the hash of historyId, which stays with a record however the list shifts, so
        // it matches hasStableIds returning true.
        return ((ActivityResponse)getItem(position)).historyId.hashCode();
    }

    @Override
    public View getTitleView(int position, View view, ViewGroup parent)
    {
        // Only a freshly inflated row looks up its child views; recycled rows reuse the
        // ActivityHolder stored in their tag.
        if (view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_activity_title, parent, false);

            ActivityHolder holder = new ActivityHolder();

            holder.tabIcon = (ImageView)view.findViewById(R.id.activity_icon_tab);
            holder.icon = (ImageView)view.findViewById(R.id.activity_icon);
            holder.deviceName = (TextView)view.findViewById(R.id.activity_device_name);
            holder.message = (TextView)view.findViewById(R.id.activity_message);
            holder.time = (TextView)view.findViewById(R.id.activity_time);

            view.setTag(holder);
        }

        ActivityHolder holder = (ActivityHolder)view.getTag();

        ActivityResponse response = (ActivityResponse)getItem(position);

        String timeMessage = DateUtils.formatDateTime(getContext(), response.createdTimestamp, DateUtils.FORMAT_SHOW_TIME);

        String message = response.attributeLabel;

        // These defaults (online icon, base tints, attributeLabel as message) apply to any type
        // not matched below, for example ASSOCIATE.
        int deviceIcon = R.drawable.activity_icon_online;

        ColorFilter tabFilter = colorFilters.tabFilter;
        ColorFilter iconFilter = colorFilters.iconFilter;

        // AVAILABLE shows only the value; UNAVAILABLE and DISASSOCIATE switch to the offline tint
        // and icon; ATTRIBUTE uses the attribute tint and shows "label: value", e.g. label "Mode"
        // and value "COOL" give "Mode: COOL".
        if ("AVAILABLE".equals(response.historyType))
        {
            message = response.attributeValue;
        }
        else if ("UNAVAILABLE".equals(response.historyType))
        {
            tabFilter = colorFilters.offlineTabFilter;
            iconFilter = colorFilters.offlineIconFilter;
            message = response.attributeValue;
            deviceIcon = R.drawable.activity_icon_offline;
        }
        else if ("ATTRIBUTE".equals(response.historyType))
        {
            tabFilter = colorFilters.attributeTabFilter;
            iconFilter = colorFilters.attributeIconFilter;
            message = message + ": " + response.attributeValue;
        }
        else if ("DISASSOCIATE".equals(response.historyType))
        {
            tabFilter = colorFilters.offlineTabFilter;
            iconFilter = colorFilters.offlineIconFilter;
            deviceIcon = R.drawable.activity_icon_offline;
        }

        holder.tabIcon.setImageResource(deviceIcon);
        holder.tabIcon.setColorFilter(tabFilter);
        holder.deviceName.setText(response.deviceFriendlyName);
        holder.message.setText(message);
        // Lowercasing and removing spaces turns e.g. "3:45 PM" into "3:45pm", so the scan below
        // finds the last digit at index 3 of 6.
        timeMessage = timeMessage.toLowerCase();
        timeMessage = timeMessage.replace(" ", "");
        int length = timeMessage.length();
        int digitIndex = length - 1;

        // Walks back from the end to the last digit; if that digit is not the final character, a
        // suffix follows it.
        while (!Character.isDigit(timeMessage.codePointAt(digitIndex)))
        {
            digitIndex--;
        }

        // Shrink a trailing am/pm suffix
        if (digitIndex != length - 1)
        {
            SpannableStringBuilder timeBuilder = new SpannableStringBuilder(timeMessage);

            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.45F);

            // Only the final two characters get the 0.45 scale, e.g. "pm" in "3:45pm"; a 24-hour
            // time such as "15:45" ends in a digit and is set unstyled.
            timeBuilder.setSpan(sizeSpan, length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.time.setText(timeBuilder);
        }
        else
        {
            holder.time.setText(timeMessage);
        }

        String deviceIconUrl = response.deviceIcon;

        // A null or empty icon URL falls back to the group drawable; otherwise Picasso loads the
        // image into the recycled ImageView.
        if (deviceIconUrl != null && !deviceIconUrl.isEmpty())
        {
            Picasso imageLoader = Picasso.with(getContext());

            imageLoader.load(deviceIconUrl).into(holder.icon);
        }
        else
        {
            holder.icon.setImageResource(R.drawable.group);
        }

        // The tint from the historyType choice applies whether the icon came from the URL or from
        // the fallback drawable.
        holder.icon.setColorFilter(iconFilter);

        return view;
    }

    /**
     * Requests up to 100 records for one device when deviceId is non-null, else for the whole
     * account, with a null start cursor.
     */
    public Observable<ActivityResponse[]> loadActivity(String accountId, String deviceId)
    {
        Integer limit = 100;

        hasMore = true;
        // Limits results to the five listed history types and excludes records whose
        // attributeLabel is 'NONE'; loadMore reuses this stored filter.
        filter = "historyType in ['ATTRIBUTE', 'AVAILABLE', 'UNAVAILABLE', 'ASSOCIATE', 'DISASSOCIATE'] and attributeLabel NEQ 'NONE'";

        Observable<ActivityResponse[]> observable;

        if (deviceId != null)
        {
            observable = DrarinoClient.get().getDeviceActivity(accountId, deviceId, null, limit, filter);
        }
        else
        {
            observable = DrarinoClient.get().getActivity(accountId, null, limit, filter);
        }

        // Results are delivered on the main thread, so HistoryObserver can add rows to the adapter
        // directly.
        subscription = observable.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(historyObserver);

        return historySubject;
    }

    /**
     * Fetches the next account-wide page from lastTimestamp using the filter set by loadActivity;
     * it does nothing while a request is still live.
     */
    public void loadMore(String accountId)
    {
        if (subscription == null)
        {
            subscription = DrarinoClient.get().getActivity(accountId, lastTimestamp, 100, filter)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(historyObserver);
        }
    }

    @Override
    public long getHeaderId(int position)
    {
        // The header id is the hash of the relative-day label, e.g. "Yesterday", so records from
        // the same day share a header; the label is computed against the current time.
        long time = ((ActivityResponse)getItem(position)).createdTimestamp;
        long now = System.currentTimeMillis();
        CharSequence timestamp = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS);
        return timestamp.hashCode();
    }

    @Override
    public View getContentView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_activity_content, parent, false);

            ContentHolder holder = new ContentHolder();

            holder.text = (TextView)view.findViewById(R.id.activity_content);

            view.setTag(holder);
        }

        ContentHolder holder = (ContentHolder)view.getTag();

        // Every expanded row shows the same fixed text.
        holder.text.setText("Nothing to see here.");

        return view;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_header_activity, parent, false);
        }

        // The header text uses the same relative-day call as getHeaderId, so each header's text
        // matches its grouping.
        TextView textView = (TextView)view.findViewById(R.id.activity_header_title);

        if (textView != null)
        {
            Date date = headerDate;

            ActivityResponse activity = (ActivityResponse)getItem(position);

            date.setTime(activity.createdTimestamp);

            long time = activity.createdTimestamp;
            long now = System.currentTimeMillis();
            CharSequence timestamp = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS);
            textView.setText(timestamp);
        }

        return view;
    }

    /**
     * Stops the running request and clears the flag so loadMore can start again; historySubject is
     * not completed here.
     */
    public void cancelLoad()
    {
        if (subscription != null)
        {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareByTimestamp((ActivityResponse)lhs, (ActivityResponse)rhs);
    }

    public int compareByTimestamp(ActivityResponse lhs, ActivityResponse rhs)
    {
        // Operands are reversed so larger timestamps sort first: lhs 200 and rhs 100 gives
        // Long(100).compareTo(200) = -1, placing 200 ahead.
        return Long.valueOf(rhs.createdTimestamp).compareTo(lhs.createdTimestamp);
    }

    public boolean hasMore()
    {
        return hasMore;
    }

    private static class ActivityHolder
    {
        ImageView tabIcon;
        ImageView icon;
        TextView deviceName;
        TextView message;
        TextView time;
    }

    private static class ContentHolder
    {
        TextView text;
    }

    /**
     * Receives pages on the main thread, as set up by loadActivity and loadMore.
     */
    private class HistoryObserver implements Observer<ActivityResponse[]>
    {
        public void handleResponses(ActivityResponse[] responses)
        {
            for (ActivityResponse response : responses)
            {
                // Keeps the maximum rather than the last value, so the cursor holds however the
                // page is ordered.
                if (response.createdTimestamp > lastTimestamp)
                {
                    lastTimestamp = response.createdTimestamp;
                }

                ActivityListAdapter.this.add(response);
            }

            // Subscribers get the page only after every record in it has been added to the
            // adapter.
            historySubject.onNext(responses);
        }

        @Override
        public void onCompleted()
        {
            // Clearing the in-flight flag lets loadMore issue the next page.
            subscription = null;
            historySubject.onCompleted();
        }

        @Override
        public void onError(Throwable throwable)
        {
            // Reports the failure, clears the in-flight flag and passes the error on to
            // subscribers of historySubject.
            ErrorReporter.report(throwable);

            subscription = null;
            historySubject.onError(throwable);
        }

        @Override
        public void onNext(ActivityResponse[] responses)
        {
            handleResponses(responses);
        }
    }
}
