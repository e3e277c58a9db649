/*
 * Hand-written list adapter for a rule's device actions. Each row shows the target device's gauge
 * on a hex background, the device name, and either an action summary or a set-up prompt; device
 * data is looked up by id in DeviceCollectionHolder. Rows are staggered with even positions
 * indented, and createAddView places a trailing add button that continues the pattern. Only one
 * DataSetObserver is held, and every list change reaches it through notifyDataChanged.
 */
package io.drarino.tokui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.client.drarino.models.DeviceRules;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.drawables.ImageDrawable;
import io.drarino.tokui.util.DeviceUiHelper;
import io.drarino.tokui.util.RuleSummaries;
import io.drarino.tokui.views.HexView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class RuleActionAdapter implements Adapter {

    /**
     * Cached per row view through its tag.
     */
    private static class RuleActionViewHolder {
        View root;
        HexView hex;
        TextView title, text;
    }

    /**
     * Sorted by device name only by setActions; addAction appends at the end.
     */
    private Vector<DeviceRules.DeviceAction> actions = new Vector<DeviceRules.DeviceAction>();
    /**
     * Single slot: registering replaces any earlier observer.
     */
    private DataSetObserver observer;
    private boolean sortEnabled = false;
    /**
     * Both are created lazily in getView; bindActionView reads onHex, so rows can only be bound
     * after getView has set it.
     */
    private ImageDrawable runningHex, onHex;
    private Animation wiggleAnimation;
    private void bindActionView(RuleActionViewHolder holder, DeviceRules.DeviceAction action) {

        HexView hexView = holder.hex;
        final String deviceId = action.getDeviceId();
        // May be null for an unknown id; the title then falls back to an empty string.
        final DeviceModel deviceModel = DeviceCollectionHolder.getDevices().getModel(deviceId);
        final ImageDrawable hex = onHex;
        // The gauge is created only when the view has none yet, and is marked RUNNING.
        if (hexView.getDrawable() == null) {
            final Context context = hexView.getContext();
            HexDrawable drawable = DeviceUiHelper.createGauge(context, deviceModel);
            if (drawable != null) {
                hexView.setDrawable(drawable);
                drawable.setState(HexDrawable.DeviceState.RUNNING);
            }
        }

        hexView.setHexDrawable(hex);
        holder.title.setText(deviceModel != null ? deviceModel.getName() : "");

        String summary;
        // Actions without attributes are not configured yet, so the row asks the user to tap and
        // set them up.
        if(action.hasAttributes()) {
            summary = RuleSummaries.describeAction(deviceModel, action);
        } else {
            summary = holder.text.getContext().getString(R.string.rule_action_tap_to_setup);
        }
        holder.text.setText(summary);
    }

    public View createAddView(View convertView, ViewGroup parent) {
        Resources resources = parent.getResources();

        // get the icons
        ImageDrawable addHex = null;
        ImageDrawable addIcon = null;
        float hexSize = HexView.getHexSize(resources);
        // Icons are created only for a fresh view; a recycled view keeps the ones it already has.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_action_add, parent, false);
            addHex = new ImageDrawable(resources, R.drawable.hex_action);
            addIcon = new ImageDrawable(parent.getContext(), R.drawable.rules_icon_add_device);
        }

        // update the icon drawables
        HexView add = (HexView) convertView.findViewById(R.id.action_hex);
        if(addHex != null) {
            add.setDrawable(addIcon);
            add.setHexDrawable(addHex);
        }

        // reposition the view
        int addOffset = (getCount() & 1) == 0 ? (int) (0.9F * hexSize) : 0;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) add.getLayoutParams();
        // New params copy width, height and the other margins so only the left margin becomes
        // addOffset. The add button sits at position getCount() and follows the row rule: with 2
        // actions, row 0 is indented, row 1 is flush and the add button at 2 is indented by 0.9
        // hex sizes.
        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(params.width, params.height);
        margins.setMargins(addOffset, params.topMargin, params.rightMargin, params.bottomMargin);
        add.setLayoutParams(margins);

        return convertView;
    }

    public DeviceRules.DeviceAction getAction(int position) {
        return actions.get(position);
    }

    public void notifyDataChanged() {
        if(observer != null) {
            observer.onChanged();
        }
    }

    public void startWiggle(int position, View convertView) {
        // convertView must come from getView, whose tag holds the row holder.
        RuleActionViewHolder holder = (RuleActionViewHolder) convertView.getTag();
        if(wiggleAnimation == null) {
            // Loaded once and shared by every row.
            wiggleAnimation = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.wiggle);
        }

        // Only unconfigured actions wiggle, drawing attention to their set-up prompt.
        if(!getAction(position).hasAttributes()) {
            holder.text.startAnimation(wiggleAnimation);
        }
    }

    // adapter

    public void addAction(DeviceRules.DeviceAction action) {
        actions.add(action);
        notifyDataChanged();
    }

    public void setActions(Vector<DeviceRules.DeviceAction> actions) {
        // The caller's vector is kept and sorted in place, so the caller sees the new order.
        this.actions = actions;

        Collections.sort(this.actions, actionComparator);

        notifyDataChanged();
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void removeAction(DeviceRules.DeviceAction action) {
        // Removes the first equal action, if any, then notifies.
        actions.remove(action);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return getAction(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, matching hasStableIds returning false.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources resources = parent.getResources();

        float hexSize = HexView.getHexSize(resources);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_action, parent, false);
            RuleActionViewHolder holder = new RuleActionViewHolder();
            holder.root = convertView;
            holder.hex = ButterKnife.findById(convertView, R.id.action_hex);
            holder.title = ButterKnife.findById(convertView, R.id.action_title);
            holder.text = ButterKnife.findById(convertView, R.id.action_text);
            convertView.setTag(holder);
        }

        RuleActionViewHolder holder = (RuleActionViewHolder) convertView.getTag();

        // Even positions are indented by 0.9 hex sizes and odd ones are not, giving a zigzag of
        // hexes; e.g. position 4 is indented and 5 is flush.
        float actionOffset = (position & 1) == 0 ? hexSize * 0.9F : 0.0F;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.hex.getLayoutParams();
        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(params.width, params.height);
        margins.setMargins((int)actionOffset, params.topMargin, params.rightMargin, params.bottomMargin);
        holder.hex.setLayoutParams(margins);

        // Created on first use because the resources come from the parent view.
        if (runningHex == null) {
            runningHex = new ImageDrawable(resources, R.drawable.devices_hex_running, R.color.colors_device_online_background);
            onHex = new ImageDrawable(resources, R.drawable.devices_hex_on, R.color.colors_device_standby_background);
        }

        DeviceRules.DeviceAction action = getAction(position);
        bindActionView(holder, action);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
                                            
    @Override
    public boolean isEmpty() {
        return actions.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Clears the slot whatever observer is passed.
        this.observer = null;
    }

    // sort by name

    private Comparator<DeviceRules.DeviceAction> actionComparator = new Comparator<DeviceRules.DeviceAction>() {
        @Override
        public int compare(DeviceRules.DeviceAction lhs, DeviceRules.DeviceAction rhs) {

            // Actions whose device is unknown sort by an empty name, so they come first.
            String lname = "", rname = "";
            DeviceModel ldevice = DeviceCollectionHolder.getDevices().getModel(lhs.getDeviceId());
            if(ldevice != null) {
                lname = ldevice.getName();
            }

            DeviceModel rdevice = DeviceCollectionHolder.getDevices().getModel(rhs.getDeviceId());
            if(rdevice != null) {
                rname = rdevice.getName();
            }

            return lname.compareToIgnoreCase(rname);
        }
    };
}
