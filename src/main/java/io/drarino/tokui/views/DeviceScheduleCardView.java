/*
 * Hosts a device's offline schedule list card and passes user actions to a
 * DeviceScheduleCardPresenter. start sets up the list and master switch and creates the presenter
 * last. That presenter must exist before getObservable, add-button clicks, adapter updates or
 * updateDeviceModel use it. setAdapter connects the adapter's item updates to the presenter's
 * editor. stop releases the presenter and drops that subscription.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;
import rx.Observable;
import rx.Subscription;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.adapters.OfflineScheduleAdapter;
import io.drarino.tokui.presenters.DeviceScheduleCardPresenter;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class DeviceScheduleCardView extends FrameLayout implements DeviceModelUpdater {

    @Bind(R.id.offline_schedule_event_list)
    RecyclerView mScheduleEventList;

    @Bind(R.id.offline_schedule_add_button)
    ImageButton mAddSchedule;

    @Bind(R.id.schedule_master_switch)
    SwitchView mMasterSwitch;

    /**
     * Holds the adapter-update subscription so setAdapter and stop can cancel it; only one is kept
     * at a time.
     */
    private Subscription mItemOnClickSubscription;
    private DeviceScheduleCardPresenter mPresenter;


    public DeviceScheduleCardView(Context context) {
        super(context);
    }

    public DeviceScheduleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceScheduleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Observable<Object> getObservable() {
        return mPresenter.getObservable();
    }

    @OnClick(R.id.offline_schedule_add_button)
    void onClickAddScheduleButton(View button) {
        mPresenter.onAddSchedule();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setAdapter(OfflineScheduleAdapter adapter) {
        // Cancelling the previous subscription first stops a replaced adapter from still opening
        // the editor.
        mItemOnClickSubscription = RxUtils.safeUnsubscribe(mItemOnClickSubscription);
        // Open the editor for each schedule event the adapter reports
        mItemOnClickSubscription = adapter.getUpdates().subscribe(new Action1<OfflineScheduleEvent>() {
            @Override
            public void call(OfflineScheduleEvent scheduleEvent) {
                mPresenter.openEditor(scheduleEvent);
            }
        });
        // This replaces the linear layout manager set in start. If start runs after setAdapter,
        // the linear one is used instead.
        StickyHeaderLayoutManager stickyHeaderLayoutManager = new StickyHeaderLayoutManager();
        mScheduleEventList.setLayoutManager(stickyHeaderLayoutManager);
        mScheduleEventList.setAdapter(adapter);
    }

    public void setAddScheduleEnable(boolean enable) {
        mAddSchedule.setEnabled(enable);
    }

    public void setMasterSwitchChecked(boolean checked) {
        mMasterSwitch.setOn(checked);
    }

    public void start() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mScheduleEventList.setLayoutManager(layoutManager);

        mMasterSwitch.setOnOffText(R.string.offline_schedule_master_on, R.string.offline_schedule_master_off);
        // Forward master switch changes to the presenter
        mMasterSwitch.getObservable().subscribe(new Action1<SwitchView>() {
            @Override
            public void call(SwitchView switchView) {
                // The presenter is created after this subscription is made, but start finishes
                // before any toggle can be delivered.
                mPresenter.writeMasterSwitch(switchView.isOn());
            }
        });
        Analytics.trackScreen("DeviceScheduleCardView");
        mPresenter = new DeviceScheduleCardPresenter(this);
    }

    public void stop() {
        // Requires start to have run, since the presenter is created there.
        mPresenter.release();
        mItemOnClickSubscription = RxUtils.safeUnsubscribe(mItemOnClickSubscription);
    }

    @Override
    public void updateDeviceModel(DeviceModel deviceModel) {
        mPresenter.bind(deviceModel);
    }
}
