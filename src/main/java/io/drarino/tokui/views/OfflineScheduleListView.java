/*
 * Shows the offline schedule's events in a RecyclerView, with a master on/off switch and an add
 * button. `onFinishInflate` binds the views, gives the list a linear layout manager and sends
 * master-switch toggles to the presenter. `start` creates a ScheduleListPresenter bound to the
 * device model. `setAdapter` installs a sticky-header layout manager, shows the adapter and
 * subscribes to its item updates, each of which opens the editor for that event through the
 * presenter. `stop` releases the presenter, drops the item subscription and detaches the view.
 * Anything that reaches the presenter needs `start` to have run first.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.adapters.OfflineScheduleAdapter;
import io.drarino.tokui.presenters.ScheduleListPresenter;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class OfflineScheduleListView extends LinearLayout {

    @Bind(R.id.schedule_master_switch)          SwitchView mMasterSwitch;
    @Bind(R.id.offline_schedule_event_list)     RecyclerView mScheduleEventList;
    @Bind(R.id.offline_schedule_add_button)     ImageButton mAddSchedule;

    private ScheduleListPresenter mPresenter;
    /**
     * Holds the current adapter's item subscription. It is replaced in `setAdapter` and cleared in
     * `stop`.
     */
    private Subscription mItemOnClickSubscription;

    public static OfflineScheduleListView newInstance(ViewGroup parent) {
        OfflineScheduleListView view = (OfflineScheduleListView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_offline_schedule_list, parent, false);
        parent.addView(view);
        return view;
    }

    public OfflineScheduleListView(Context context) {
        super(context);
    }

    public OfflineScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // The list has a linear layout manager until `setAdapter` replaces it with the
        // sticky-header one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mScheduleEventList.setLayoutManager(layoutManager);

        mMasterSwitch.setOnOffText(R.string.offline_schedule_master_on, R.string.offline_schedule_master_off);
        // Toggles are forwarded with the switch's new on state. The presenter is set only in
        // `start`, so a toggle before then would throw.
        mMasterSwitch.getObservable().subscribe(new Action1<SwitchView>() {
            @Override
            public void call(SwitchView mSwitchView) {
                mPresenter.setMasterSwitch(mSwitchView.isOn());
            }
        });

        Analytics.trackView("OfflineScheduleListView");
    }


    public void setAdapter(OfflineScheduleAdapter adapter) {
        // The previous adapter's subscription is dropped before the new one is made, so swapping
        // adapters does not leave an older adapter still opening the editor.
        mItemOnClickSubscription = RxUtils.safeUnsubscribe(mItemOnClickSubscription);

        mItemOnClickSubscription = adapter.getUpdates().subscribe(new Action1<OfflineScheduleEvent>() {
            @Override
            public void call(OfflineScheduleEvent scheduleEvent) {
                mPresenter.showEditor(scheduleEvent);
            }
        });

        // Each call installs a new StickyHeaderLayoutManager before the adapter is attached.
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();

        mScheduleEventList.setLayoutManager(layoutManager);


        mScheduleEventList.setAdapter(adapter);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.offline_schedule_add_button)
    void onClickAddScheduleButton(View v) {
        // An add tap only asks the presenter to add a schedule. Whether the button can be tapped
        // is controlled through `setAddScheduleEnable`.
        mPresenter.addSchedule();
    }

    public void setAddScheduleEnable(boolean enable) {
        mAddSchedule.setEnabled(enable);
    }

    public void setMasterSwitchChecked(boolean checked) {
        mMasterSwitch.setOn(checked);
    }

    public void start(DeviceModel deviceModel) {
        mPresenter = new ScheduleListPresenter(this);
        mPresenter.bind(deviceModel);
    }

    public void stop() {
        // The presenter is released first, then the item subscription, and only then is the view
        // removed. The parent check lets this run on an already detached view.
        mPresenter.release();

        mItemOnClickSubscription = RxUtils.safeUnsubscribe(mItemOnClickSubscription);
        if(getParent() != null)
            ((ViewGroup)getParent()).removeView(this);
    }

    public Observable<Object> getObservable() {
        // Only valid after `start`, since it reads the presenter.
        return mPresenter.getObservable();
    }

    public boolean onBackPressed() {
        // Returns the presenter's own back-press result unchanged.
        return mPresenter.onBackPressed();
    }

}
