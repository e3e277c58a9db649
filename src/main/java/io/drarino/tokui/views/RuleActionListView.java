/*
 * Custom ViewGroup that stacks one view per device action from a RuleActionAdapter, followed by a
 * trailing add view. Each child overlaps the previous one by a fraction of the hex size.
 * onDataSetChanged reconciles children against the adapter by device id, so existing views are
 * rebound rather than recreated. Clicks on an item's hex, title or text publish an EDIT event
 * carrying that item's action. A click on the add view publishes ADD. Subscribers receive both
 * through getItemOnClickObservable. setAdapter must be called before promptForActionSetup.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.tokui.adapters.RuleActionAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RuleActionListView extends ViewGroup
        implements View.OnClickListener
{
    public enum Event {
        EDIT, ADD
    }

    /**
     * action stays null for ADD events, because only item clicks fill it.
     */
    public static class OnClickInfo {
        Event                   event;
        public DeviceRules.DeviceAction   action;
    }

    /**
     * The holder is set as the tag of each clickable subview, which is how onClick recovers the
     * action.
     */
    public static class ActionViewHolder {
        ViewGroup   actionView;
        HexView     hexView;
        DeviceRules.DeviceAction  action;
    }

    private RuleActionAdapter mAdapter;
    /**
     * Keyed by device id. If two adapter actions share an id, the second finds the first's holder,
     * so one view shows the later action.
     */
    private HashMap<String, ActionViewHolder> mActionViewHolders = new HashMap<>();
    /**
     * Both lists are scratch space for a single onDataSetChanged pass and are emptied at its end.
     */
    private ArrayList<View> mViewsToBeAdded = new ArrayList<>();
    private ArrayList<ActionViewHolder> mViewHoldersToBeRemoved = new ArrayList<>();
    private View mAddActionView;
    /**
     * A PublishSubject does not replay, so clicks made before anyone subscribes are lost.
     */
    private PublishSubject<OnClickInfo>   mOnClickActionSubject = PublishSubject.create();


    public RuleActionListView(Context context) {
        this(context, null, 0);
    }

    public RuleActionListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RuleActionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private class DeviceActionObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }
    }

    /**
     * The overlap is 0.45 of the hex size. For example, a hex size of 100 gives a 45 px overlap
     * between consecutive children.
     */
    private float getHexOffsetY() {
        return 2 * HexView.getHexSize(getResources()) * 0.225F;
    }

    private void onDataSetChanged() {
        // Every existing holder starts out marked stale. Those still present in the adapter are
        // unmarked in the loop, and the rest are removed afterwards.
        mViewHoldersToBeRemoved.addAll(mActionViewHolders.values());

        final int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            DeviceRules.DeviceAction    action = mAdapter.getAction(i);
            String              deviceId = action.getDeviceId();
            ActionViewHolder holder = mActionViewHolders.get(deviceId);
            if (holder == null) {

                // As in a ListView, a new item view is created by passing a null convertView.
                View view = mAdapter.getView(i, null, this);

                holder = new ActionViewHolder();

                HexView     hexView = (HexView) view.findViewById(R.id.action_hex);
                hexView.setOnClickListener(this);
                hexView.setTag(holder);

                View actionTitle = view.findViewById(R.id.action_title);
                actionTitle.setOnClickListener(this);
                actionTitle.setTag(holder);

                View actionText = view.findViewById(R.id.action_text);
                actionText.setOnClickListener(this);
                actionText.setTag(holder);

                holder.action = action;
                holder.actionView = (ViewGroup) view;
                holder.hexView = hexView;

                mActionViewHolders.put(deviceId, holder);

                // The new view is queued rather than added now, so it can be inserted before the
                // add view once that view exists.
                mViewsToBeAdded.add(view);

            } else {
                // update existing view
                // If there are multiple view types, make sure that you are passing the proper
                // view type to this method.
                holder.action = action;
                // The returned view is ignored, so the adapter must rebind the passed convertView
                // in place.
                mAdapter.getView(i, holder.actionView, this);
                // ActionViewHolder does not override equals, so this removes the exact holder
                // instance.
                mViewHoldersToBeRemoved.remove(holder);
            }
        }

        // A stale holder's action was never updated, so its device id still matches the map key it
        // was stored under.
        for (ActionViewHolder holder : mViewHoldersToBeRemoved) {
            removeView(holder.actionView);
            mActionViewHolders.remove(holder.action.getDeviceId());
        }

        mViewHoldersToBeRemoved.clear();

        // createAddView runs on every pass and receives the current add view, which is null the
        // first time. Only that first result is attached and given the ADD listener.
        View addView = mAdapter.createAddView(mAddActionView, this);
        if (mAddActionView == null) {
            mAddActionView = addView;
            addView(mAddActionView);
            mAddActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickInfo info = new OnClickInfo();
                    info.event = Event.ADD;
                    mOnClickActionSubject.onNext(info);
                }
            });
        }

        for (View v : mViewsToBeAdded) {
            // Inserting at childCount - 1 keeps the add view last. For example, [A, add] becomes
            // [A, B, add]. Existing views keep their positions even if the adapter order changes.
            addView(v, getChildCount() - 1);
        }

        mViewsToBeAdded.clear();

        requestLayout();
    }

    public RuleActionAdapter getAdapter() {
        return mAdapter;
    }

    public Observable<OnClickInfo> getItemOnClickObservable() {
        return mOnClickActionSubject;
    }

    @Override
    public void onClick(View v) {
        // Only the hex, title and text views registered in onDataSetChanged use this listener, so
        // the tag is always an ActionViewHolder.
        ActionViewHolder holder = (ActionViewHolder)v.getTag();
        OnClickInfo info = new OnClickInfo();
        info.event = Event.EDIT;
        info.action = holder.action;
        mOnClickActionSubject.onNext(info);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed at left 0, with padding and the l, t, r, b bounds ignored. Each top
        // is the previous top plus its height minus the overlap. For example, heights of 200 with
        // an overlap of 45 give tops 0, 155 and 310.
        float y = 0;
        float offsetY = getHexOffsetY();

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            int w = childView.getMeasuredWidth();
            int h = childView.getMeasuredHeight();

            int childLeft = 0;
            int childTop = (int) y;
            int childRight = childLeft + w;
            int childBottom = childTop + h;

            childView.layout(childLeft, childTop, childRight, childBottom);
            y += h - offsetY;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The first child counts in full, and offsetY becomes the overlap only afterwards. For
        // example, three 200 px children with a 45 px overlap give 200 + 155 + 155 = 510, the same
        // extent onLayout produces. The compound += truncates to int at each step.
        float offsetY = 0;
        float heightAdjustY = getHexOffsetY();
        int totalHeight = 0;
        int viewWidth = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            totalHeight += childView.getMeasuredHeight() - offsetY;
            // The width taken is the widest child's.
            viewWidth = Math.max(viewWidth, childView.getMeasuredWidth());
            offsetY = heightAdjustY;
        }


        // Specs to help on which size to apply for the ViewGroup
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Determine the actual size of the ViewGroup
        int w, h;
        if(wSpecMode == MeasureSpec.EXACTLY){
            /**
             * If dimensions are specified exactly, then our width and height should match the measure spec sizes
             */
            w = wSpecSize;
        } else if(wSpecMode == MeasureSpec.AT_MOST){
            /** If dimensions are specified with at most criterion, our width should be at most the measure spec size */
            w = Math.min(viewWidth, wSpecSize);
        } else {
            // Else UNSPECIFIED: our width is the children's width
            w = viewWidth;
        }
        if(hSpecMode == MeasureSpec.EXACTLY){
            /**
             * If dimensions are specified exactly, then our width and height should match the measure spec sizes
             */
            h = hSpecSize;
        } else if(hSpecMode == MeasureSpec.AT_MOST){
            /** If dimensions are specified with at most criterion, our height should be at most the measure spec size */
            h = Math.min(totalHeight, hSpecSize);
        } else {
            // Else UNSPECIFIED: our height is the children's total height
            h = totalHeight;
        }

        /** MUST CALL THIS */
        setMeasuredDimension(w, h);

    }

    /**
     * Only adapter positions that already have a view wiggle, and positions without a holder are
     * skipped.
     */
    public void promptForActionSetup() {

        final int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            DeviceRules.DeviceAction    action = mAdapter.getAction(i);
            String                      deviceId = action.getDeviceId();
            ActionViewHolder            holder = mActionViewHolders.get(deviceId);
            if (holder != null) {
                mAdapter.startWiggle(i, holder.actionView);
            }
        }
    }

    /**
     * adapter must not be null. The observer reruns onDataSetChanged on every later adapter
     * change, and the views are built immediately.
     */
    public void setAdapter(RuleActionAdapter adapter) {

        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DeviceActionObserver());

        onDataSetChanged();
    }

}
