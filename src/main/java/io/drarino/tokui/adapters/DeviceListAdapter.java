/*
 * Lists devices in an ArrayAdapter, kept sorted by name as they arrive from a bound stream.
 * bindDevices replaces any earlier stream and handles each device on the main thread: unknown ones
 * are added and the list re-sorted, known ones only trigger a redraw. Each row shows the name and
 * a tinted gauge, plus a highlight marker when the overridable isHighlighted says so.
 */
package io.drarino.tokui.adapters;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.Subscription;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.util.DeviceUiHelper;
import io.drarino.tokui.util.ThemeColors;

import java.util.Comparator;

public class DeviceListAdapter extends ArrayAdapter<DeviceModel> {

    private Subscription subscription;
    private ThemeColors.ColorArea theme;
    /**
     * Tints gauges with the theme's foreground color, resolved once in the constructor.
     */
    private final ColorFilter highlightFilter;

    /**
     * Subclasses decide which rows show the highlight marker; the base shows none.
     */
    protected boolean isHighlighted(DeviceModel device) {
        return false;
    }

    // sort by name
    private Comparator<DeviceModel> nameComparator = new Comparator<DeviceModel>() {
        @Override
        public int compare(DeviceModel lhs, DeviceModel rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    public DeviceListAdapter(Context context, ThemeColors.ColorArea theme) {
        super(context, R.layout.listitem_device);
        this.theme = theme;

        int color = ThemeColors.resolveColor(context, this.theme, ThemeColors.ColorRole.foreground_01);
        highlightFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void clearDevices() {
        clear();
        // Also stops the bound stream so cleared devices are not added back.
        subscription = RxUtils.unsubscribe(subscription);
    }

    public void bindDevices(Observable<DeviceModel> observable) {
        // The previous stream is dropped first; items already in the list stay.
        subscription = RxUtils.unsubscribe(subscription);
        subscription = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DeviceModel>() {
            @Override
            public void call(DeviceModel deviceModel) {
                // add the item or update it
                // if it's new, sort the array
                if(getPosition(deviceModel) == -1) {
                    // getPosition relies on DeviceModel equality; a known device is not re-sorted,
                    // so a renamed device keeps its old position.
                    add(deviceModel);
                    sort(nameComparator);

                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    // UI

    @Override
    public long getItemId(int position) {
        DeviceModel device = getItem(position);
        return device.getId().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, with the holder stored in the tag to avoid repeated view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_device, parent, false);
            GridViewHolder holder = new GridViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.device_name);
            holder.highlight = convertView.findViewById(R.id.highlight);
            convertView.setTag(holder);
        }
        GridViewHolder holder = (GridViewHolder) convertView.getTag();
        DeviceModel device = getItem(position);
        holder.name.setText(device.getName());

        // text color
        int color = ThemeColors.resolveColor(getContext(), theme, ThemeColors.ColorRole.foreground_01);
        // Same color as highlightFilter, resolved again for each row.
        holder.name.setTextColor(color);

        // images
        HexDrawable drawable = DeviceUiHelper.createGauge(getContext(), device);
        // Without a gauge, the icon is cleared.
        if (drawable != null) {
            // SRC_ATOP paints the color over the drawable's non-transparent pixels only, so the
            // gauge keeps its shape.
            drawable.setColorFilter(highlightFilter);
            holder.icon.setImageDrawable(drawable);
        } else {
            holder.icon.setImageDrawable(null);
        }
        // INVISIBLE keeps the marker's space, so rows line up whether or not they are highlighted.
        holder.highlight.setVisibility(isHighlighted(device) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class GridViewHolder {
        ImageView icon;
        TextView name;
        View highlight;
    }
}
