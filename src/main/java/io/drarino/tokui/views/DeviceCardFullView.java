/*
 * A DeviceCardView that reports LayoutSize.FULL and whose pager holds the controls view, moved in
 * from its place in the layout, followed by the settings and info pages.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import io.drarino.sdk.device.DeviceModel;

public class DeviceCardFullView extends DeviceCardView
{
    public DeviceCardFullView(Context context)
    {
        super(context);
    }

    public DeviceCardFullView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DeviceCardFullView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addCardPages() {
        // mControlsView must already have a parent; it is detached first because Android refuses
        // to add a view that still has a parent. It then becomes the first page, tagged
        // Page.CONTROLS.
        ViewGroup parent = (ViewGroup) mControlsView.getParent();
        parent.removeView(mControlsView);
        addPage(mControlsView);
        mControlsView.setTag(Page.CONTROLS);

        addSettingsPage();
        addInfoPage();

        resetViewPager();
    }

    @Override
    public LayoutSize getLayoutSize() {
        return LayoutSize.FULL;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    /**
     * Left empty, so the full card has no view state to restore.
     */
    @Override
    public void resetViews()
    {
    }

    @Override
    public void update(DeviceModel deviceModel)
    {
        super.update(deviceModel);
    }
}
