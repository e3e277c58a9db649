/*
 * Holds the control that edits one device attribute in an offline schedule, plus a summary of the
 * chosen value. start creates an AttributeControlPresenter and attaches it to the control
 * container. updateScheduleModel, stop and isEnabled all delegate to that presenter, so they need
 * start to have run first. setLabel and setValueSummary fill the texts, and the summary switches
 * between a big-text layout and an icon-with-text layout.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.model.DeviceActionControlModel;
import io.drarino.tokui.presenters.AttributeControlPresenter;
import io.drarino.tokui.presenters.OfflineSchedulePresenter;
import io.drarino.tokui.util.DisplayUtils2;

public class OfflineScheduleAttributeControlView extends LinearLayout {

    @Bind(R.id.hint_text)
    TextView mHintText;

    @Bind(R.id.summary_label_text)
    TextView mSummaryLabelText;

    @Bind(R.id.control_container)
    ViewGroup mControlContainer;

    @Bind(R.id.summary_value_container)
    ViewGroup mSummaryValueContainer;

    @Bind(R.id.summary_value_icon_container)
    ViewGroup mSummaryValueIconContainer;

    @Bind(R.id.summary_big_value_text)
    TextView mSummaryBigValueText;

    @Bind(R.id.summary_value_icon_text)
    TextView mSummaryValueIconText;

    @Bind(R.id.summary_value_icon)
    ImageView mSummaryValueIcon;

    private AttributeControlPresenter mPresenter;


    public OfflineScheduleAttributeControlView(Context context) {
        super(context);
    }

    public OfflineScheduleAttributeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleAttributeControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * A new presenter is created on each call and replaces the old one without releasing it.
     */
    public void start(OfflineSchedulePresenter.ScheduleState scheduleState, DeviceModel deviceModel, DeviceActionControlModel actionControlModel, DeviceProfile.Control control) {

        mPresenter = new AttributeControlPresenter(this, deviceModel, control, actionControlModel, scheduleState);
        mPresenter.attach(mControlContainer);
    }

    public void updateScheduleModel() {

        mPresenter.copyAttributeValues();
    }

    public void stop() {
        mPresenter.release();
    }

    /**
     * The enabled state comes from the presenter, not from View's own flag, so setEnabled has no
     * effect on the result.
     */
    @Override
    public boolean isEnabled() {
        return mPresenter.isControlEnabled();
    }

    /**
     * Example: the label "Mode" becomes "mode" and is inserted into both the summary format and
     * the hint format.
     */
    public void setLabel(String label) {
        label = label.toLowerCase();

        mSummaryLabelText.setText(String.format(getContext().getString(R.string.offline_schedule_set_attribute_label_format), label));
        mHintText.setText(String.format(getContext().getString(R.string.offline_schedule_set_attribute_hint_format), label));
    }

    /**
     * Both value text views receive the same string, and the icon name decides which layout is
     * shown. A null icon name gives big text only.
     */
    public void setValueSummary(String valueString, String iconName) {

        mSummaryBigValueText.setText(valueString);
        mSummaryValueIconText.setText(valueString);

        if (iconName != null) {

            // prefer the large variant of the icon, fall back to the regular one
            int icon = DisplayUtils2.getDrawableId(getContext(), iconName + "_large", 0);
            // A result of 0 means no large drawable exists. Example: for icon name "fan",
            // "fan_large" is tried first, then "fan", then the default menu drawable.
            if (icon == 0) {
                icon = DisplayUtils2.getDrawableId(getContext(), iconName, R.drawable.vertical_menu_default_button);
            }
            mSummaryValueIcon.setImageResource(icon);
            showLabelAndIconSummary();

        } else {
            showBigTextSummary();
        }
    }

    /**
     * The first call shows the summary container and hides the hint; later calls change nothing.
     */
    private void showSummary() {
        if (mSummaryValueContainer.getVisibility() != View.VISIBLE) {
            mSummaryValueContainer.setVisibility(View.VISIBLE);
            mHintText.setVisibility(View.GONE);
        }
    }

    /**
     * The big text is shown and the icon container hidden, but only when the big text is not
     * already visible.
     */
    private void showBigTextSummary() {
        showSummary();
        if (mSummaryBigValueText.getVisibility() != View.VISIBLE) {
            mSummaryBigValueText.setVisibility(View.VISIBLE);
            mSummaryValueIconContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The icon container is shown and the big text hidden, the reverse of showBigTextSummary.
     */
    private void showLabelAndIconSummary() {
        showSummary();
        if (mSummaryValueIconContainer.getVisibility() != View.VISIBLE) {
            mSummaryValueIconContainer.setVisibility(View.VISIBLE);
            mSummaryBigValueText.setVisibility(View.GONE);
        }
    }
}
