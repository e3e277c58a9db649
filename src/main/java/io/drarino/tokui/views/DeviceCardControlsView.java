/*
 * Hands out the ViewGroup children of mControlsContainer one at a time as slots for controls.
 * getNextControlContainer advances a cursor, and clearControlContainer resets it while emptying
 * every slot. Children that are not ViewGroups are skipped in both methods. updateDeviceModel does
 * nothing.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.DeviceModel;

public class DeviceCardControlsView extends FrameLayout implements DeviceModelUpdater
{
    @Bind(R.id.control_container)
    ViewGroup   mControlsContainer;

    /**
     * Index of the next child to examine; it only grows until clearControlContainer resets it to
     * 0.
     */
    private int mControlContainerIndex;

    public DeviceCardControlsView(Context context)
    {
        super(context);
    }

    public DeviceCardControlsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DeviceCardControlsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empties each slot but keeps the slots themselves, so the same containers are handed out
     * again starting from the first.
     */
    public void clearControlContainer()
    {
        mControlContainerIndex = 0;
        int count = mControlsContainer.getChildCount();
        for (int n=0; n<count; n++) {
            View container = mControlsContainer.getChildAt(n);
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).removeAllViews();
            }
        }
    }

    /**
     * Returns null once every child has been examined. For example, with children [ViewGroup,
     * TextView, ViewGroup], three calls return child 0, then child 2, then null, and the cursor
     * stays at 3 until it is cleared.
     */
    public ViewGroup getNextControlContainer()
    {
        ViewGroup c = null;

        int count = mControlsContainer.getChildCount();

        while (mControlContainerIndex < count) {

            View container = mControlsContainer.getChildAt(mControlContainerIndex++);
            if (container instanceof ViewGroup) {
                c = (ViewGroup) container;
                break;
            }
        }

        return c;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Fills mControlsContainer; both slot methods need this binding to have run.
        ButterKnife.bind(this);
    }

    @Override
    public void updateDeviceModel(DeviceModel deviceModel)
    {

    }
}
