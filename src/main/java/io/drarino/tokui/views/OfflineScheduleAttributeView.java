/*
 * A schedule wizard page that edits one device attribute. newInstance inflates the page and adds
 * it to a container. start runs the base page's start, then creates an AttributeEditorPresenter
 * and binds it. startControlView starts the embedded control view, which builds its own presenter.
 * The page queries and updates go to these two presenters: updateScheduleModel and isEnabled
 * through the control view, isValueSet straight to the editor presenter.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.model.DeviceActionControlModel;
import io.drarino.tokui.presenters.AttributeEditorPresenter;
import io.drarino.tokui.presenters.OfflineSchedulePresenter;

public class OfflineScheduleAttributeView extends OfflineScheduleWizardPageView {

    @Bind(R.id.scheduler_control_container)
    OfflineScheduleAttributeControlView mAttributeControlView;

    private AttributeEditorPresenter mPresenter;


    public OfflineScheduleAttributeView(Context context) {
        super(context);
    }

    public OfflineScheduleAttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleAttributeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * Inflating with attachToRoot false and adding afterwards returns the page itself, so it can
     * be cast and configured.
     */
    public static OfflineScheduleAttributeView newInstance(ViewGroup container) {
        OfflineScheduleAttributeView instance;
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());

        instance = (OfflineScheduleAttributeView) layoutInflater.inflate(R.layout.view_offline_schedule_attribute, container, false);
        container.addView(instance);

        return instance;
    }

    /**
     * This returns this, so a call can be chained onto newInstance.
     */
    public OfflineScheduleAttributeView start(OfflineSchedulePresenter.ScheduleState scheduleState, DeviceModel deviceModel, DeviceActionControlModel actionControlModel, DeviceProfile.Control control) {
        super.start();
        mPresenter = new AttributeEditorPresenter(this, scheduleState, deviceModel, actionControlModel, control);
        mPresenter.bind();
        return this;
    }

    public void startControlView(OfflineSchedulePresenter.ScheduleState scheduleState, DeviceModel deviceModel, DeviceActionControlModel actionControlModel, DeviceProfile.Control control) {
        mAttributeControlView.start(scheduleState, deviceModel, actionControlModel, control);
    }

    /**
     * The editor presenter is unsubscribed first, then the control view releases its own
     * presenter; both require start and startControlView to have run.
     */
    @Override
    public void stop() {
        mPresenter.unsubscribe();
        mAttributeControlView.stop();
    }

    @Override
    public void updateScheduleModel() {
        mAttributeControlView.updateScheduleModel();
    }

    /**
     * isValueSet is answered entirely by the editor presenter's condition.
     */
    @Override
    public boolean isValueSet() {
        return mPresenter.isConditionMet();
    }

    @Override
    public boolean isEnabled() {
        // This returns false until the control view is bound. Once bound, it asks the control
        // view's presenter, so startControlView must have run first.
        return (mAttributeControlView != null) && mAttributeControlView.isEnabled();
    }
}
