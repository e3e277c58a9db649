/*
 * Pager adapter over a caller-built list of page views, each of which must implement
 * DeviceModelUpdater. updateDevice stores the latest device and pushes it to every page;
 * instantiateItem attaches the stored view and refreshes it with that device, and destroyItem only
 * detaches it, so pages keep their views across swipes.
 */
package io.drarino.tokui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.views.DeviceModelUpdater;

import java.util.ArrayList;

public class DeviceModelPagerAdapter extends PagerAdapter {

    final private ArrayList<View> pages = new ArrayList<>(3);
    private DeviceModel device;

    public int indexOfTag(Object object) {
        int i = 0;
        for(View v : pages) {
            // object must be non-null; the first page whose tag equals it wins.
            if(object.equals(v.getTag())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public void addPageAt(int i, View v) {
        pages.add(i, v);
    }

    public void addPage(View v) {
        pages.add(v);
    }

    public void updateDevice(DeviceModel device) {
        this.device = device;
        for (View page : pages) {
            ((DeviceModelUpdater) page).updateDeviceModel(this.device);
        }
    }

    public boolean removePage(View v) {
        return pages.remove(v);
    }

    public int indexOfPage(View v) {

        return pages.indexOf(v);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page title is empty.
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View v = pages.get(position);
        container.addView(v);
        // Before any updateDevice call, pages are attached without device data.
        if (device != null) {
            ((DeviceModelUpdater)v).updateDeviceModel(device);
        }
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
