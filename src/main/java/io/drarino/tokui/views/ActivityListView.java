/*
 * Shows an activity list with sticky section headers, filled by ActivityListAdapter. Inflation
 * binds the views, sets the title, connects the adapter to the list through StickyListDelegate and
 * shows the progress bar. start then asks the adapter to load activity with the session's auth
 * token and an optional device filter; it hides the spinner when the load ends and shows the empty
 * message if nothing arrived. stop cancels the load and detaches the view. EndlessScrollListener
 * asks the same adapter for more pages as the user nears the end of the list.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.subjects.PublishSubject;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.client.drarino.models.ActivityResponse;
import io.drarino.sdk.client.drarino.models.DeviceGroup;
import io.drarino.tokui.adapters.ActivityListAdapter;
import io.drarino.tokui.controllers.ScreenController;
import io.drarino.tokui.util.StickyListDelegate;

import rx.Observable;
import rx.Observer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ActivityListView extends FrameLayout implements ScreenController, AdapterView.OnItemClickListener
{
    /**
     * Pairs an event type with the activity item it concerns; the constructor is package-private,
     * so only code in this package creates events.
     */
    public static class Event {
        public EventType type;
        public ActivityResponse activityItem;

        Event(EventType type, ActivityResponse activityItem) {
            this.type = type;
            this.activityItem = activityItem;
        }
    }

    public enum EventType {
        ACTIVITY_DETAIL,
    }

    @Bind(R.id.title_bar)
    TitleBarView mTitleBar;

    @Bind(R.id.activity_list)
    StickyListHeadersListView mListView;

    @Bind(R.id.activity_empty)
    DrarinoTextView mEmptyTextView;

    @Bind(R.id.activity_list_progress)
    ProgressBar mProgressBar;

    private ActivityListAdapter mActivityAdapter;
    private PublishSubject<ActivityListView> mEventSubject = PublishSubject.create();
    /**
     * Read by start when it loads activity, so setDeviceFilter must run before start to affect
     * that load.
     */
    private String mFilterDeviceId;
    private DeviceGroup mFilterDeviceGroup;

    /**************************************************************************************************/
    /*********** Life Cycle ***************************************************************************/
    /**************************************************************************************************/

    public ActivityListView(Context context)
    {
        super(context);
    }

    public ActivityListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ActivityListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates without attaching, adds the view to the container itself and then casts; the cast
     * needs the layout's root to be an ActivityListView.
     */
    public static ActivityListView newInstance(ViewGroup container)
    {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_activity_list, container, false);
        container.addView(view);
        return (ActivityListView) view;
    }

    /**************************************************************************************************/
    /*********** Properties ***************************************************************************/
    /**************************************************************************************************/

    public Observable<ActivityListView> getObservable()
    {
        return mEventSubject;
    }

    /**************************************************************************************************/
    /*********** Public Interface *********************************************************************/
    /**************************************************************************************************/

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    /**************************************************************************************************/
    /*********** View Events **************************************************************************/
    /**************************************************************************************************/

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The screen is logged during inflation rather than in start, so it is logged once for
        // each created view.
        Analytics.logScreen("Activity");
        ButterKnife.bind(this);
        mTitleBar.setTitleLabel(R.string.action_activity);
        mActivityAdapter = new ActivityListAdapter(getContext());
        mListView.setAdapter(mActivityAdapter);
        mActivityAdapter.setListViewWrapper(new StickyListDelegate(mListView));
        // The spinner starts visible and is hidden only by the load callbacks in start.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    /**************************************************************************************************/
    /*********** Other Events *************************************************************************/
    /**************************************************************************************************/

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    public void setDeviceFilter(String deviceId) {
        mFilterDeviceId = deviceId;
    }

    public void setFilterGroup(DeviceGroup deviceGroup)
    {
        mFilterDeviceGroup = deviceGroup;
    }

    @Override
    public void start()
    {
        // The initial load runs only while hasMore() is false; otherwise the load is skipped and
        // the spinner keeps its current state.
        if (!mActivityAdapter.hasMore()) {

            String authToken = AuthSessionHolder.getInstance().getAuthToken();
            mActivityAdapter.loadActivity(authToken, mFilterDeviceId).subscribe(new Observer<ActivityResponse[]>()
            {
                @Override
                public void onCompleted()
                {
                    mProgressBar.setVisibility(View.GONE);
                    // Whether to show the empty message is decided only on successful completion,
                    // from the adapter's contents at that moment.
                    mEmptyTextView.setVisibility(mActivityAdapter.isEmpty() ? VISIBLE : GONE);
                }

                @Override
                public void onError(Throwable e)
                {
                    // On error, only the spinner is hidden; the empty message keeps its previous
                    // visibility.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onNext(ActivityResponse[] activityResponses)
                {

                }
            });
        }
        onResume();
    }

    @Override
    public void stop()
    {
        // Cancels the adapter's load before the view detaches from its parent, if it has one.
        mActivityAdapter.cancelLoad();
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    /**************************************************************************************************/
    /*********** Inner Classes ************************************************************************/
    /**************************************************************************************************/

    public class EndlessScrollListener implements AbsListView.OnScrollListener
    {
        /**
         * More rows are loaded once at most this many remain below the visible ones: with 20 rows
         * and 8 visible, the check 20 - 8 <= first + 5 passes when the first visible index reaches
         * 7, which leaves 5 rows below.
         */
        private int mVisibleThreshold = 5;
        private int mCurrentPage = 0;
        private int mPreviousTotal = 0;
        /**
         * Starts true, so the first onScroll that sees any rows records them as the first loaded
         * page before the threshold check runs.
         */
        private boolean mIsLoading = true;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.mVisibleThreshold = visibleThreshold;
        }

        /**
         * Counts how many times the row total has grown, starting from 0.
         */
        public int getCurrentPage()
        {
            return mCurrentPage;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // A load counts as finished only when the row count grows past the last recorded
            // total; if loadMore adds nothing, mIsLoading stays true and no further load is
            // requested.
            if (mIsLoading && totalItemCount > mPreviousTotal) {
                mIsLoading = false;
                mPreviousTotal = totalItemCount;
                mCurrentPage++;
            }
            if(!mIsLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {

                Analytics.debug("mActivityAdapter.loadMore");
                String authToken = AuthSessionHolder.getInstance().getAuthToken();
                mActivityAdapter.loadMore(authToken);
                // Set right after the request, so later scroll events don't repeat it until the
                // row count grows.
                mIsLoading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }
    }
}
