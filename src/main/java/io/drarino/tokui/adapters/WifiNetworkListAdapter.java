/*
 * Collects the Wi-Fi networks reported by the device service into an ArrayAdapter and draws each
 * one as a row with its name, a lock icon and signal bars. startScan cancels any running scan,
 * subscribes again on the main thread and adds each entry as it arrives. The subject it returns
 * emits this adapter once and then completes when the stream ends, or passes on the stream's
 * error. stopScan ends delivery early.
 */
package io.drarino.tokui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import io.drarino.sdk.wifi.DeviceService;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.views.WifiBarsView;
import io.daltalix.hubby.WifiSSIDEntry;

public class WifiNetworkListAdapter extends ArrayAdapter<WifiSSIDEntry> {
    private final DeviceService    wifiService;

    private final PublishSubject<WifiNetworkListAdapter> resultsSubject = PublishSubject.create();
    /**
     * The subject of the scan in progress; each startScan replaces it, and it is cleared when that
     * scan completes or fails.
     */
    private PublishSubject<WifiNetworkListAdapter> scanResults;
    private Subscription    scanSubscription;

    public WifiNetworkListAdapter(Context context, DeviceService wifiService) {
        super(context, R.layout.listitem_device);
        this.wifiService = wifiService;
    }

    private static class WifiItemHolder {
        View    topDivider;
        View    connectedView;
        View    connectedSpacer;
        TextView    nameView;
        ImageView   secureView;
        WifiBarsView wifiBars;
    }


    /**
     * The row's child views are looked up only the first time a view is bound, then cached in the
     * view's tag for later binds.
     */
    private WifiItemHolder bindHolder(View itemView, WifiSSIDEntry item) {
        WifiItemHolder  itemHolder = (WifiItemHolder)itemView.getTag();

        if ( itemHolder == null ) {
            itemHolder = new WifiItemHolder();
            itemView.setTag(itemHolder);

            itemHolder.topDivider = itemView.findViewById(R.id.top_item_divider);
            itemHolder.connectedView = itemView.findViewById(R.id.network_connected);
            itemHolder.connectedSpacer = itemView.findViewById(R.id.network_connected_spacer);

            itemHolder.nameView = ButterKnife.findById(itemView, R.id.network_name);
            itemHolder.secureView = ButterKnife.findById(itemView, R.id.network_secure);
            itemHolder.wifiBars = ButterKnife.findById(itemView, R.id.network_wifi_bars);
        }

        return itemHolder;
    }


    public Observable<WifiNetworkListAdapter> startScan() {
        // Cancelling the old subscription first keeps two scans from adding entries at the same
        // time.
        stopScan();
        final PublishSubject<WifiNetworkListAdapter> results = PublishSubject.create();
        scanResults = results;
        // A PublishSubject replays nothing, so callers must subscribe to the returned subject
        // before the scan ends, or they see neither the adapter nor completion.
        scanSubscription = wifiService.getWifiSetup().getWifiSSIDList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<WifiSSIDEntry>() {
            @Override
            public void onCompleted() {
                Analytics.logStatus("WifiNetworkListAdapter.start.onCompleted");

                // The adapter is emitted only after every entry has been added, so subscribers
                // read the full list from it.
                results.onNext(WifiNetworkListAdapter.this);
                results.onCompleted();
                scanResults = null;
            }

            @Override
            public void onError(Throwable e) {
                Analytics.log("WifiNetworkListAdapter.onError");
                e.printStackTrace();

                results.onError(e);
                scanResults = null;
            }

            private void addEntry(WifiSSIDEntry entry) {
                Analytics.log("WifiNetworkListAdapter.start.onNext: " + entry.getSSID());
                add(entry);
            }

            @Override
            public void onNext(WifiSSIDEntry entry) {
                addEntry(entry);
            }
        });

        return scanResults;
    }

    public void stopScan() {
        // Stopping calls neither onCompleted nor onError on the pending subject, so its
        // subscribers get no further signal.
        scanSubscription = RxUtils.unsubscribe(scanSubscription);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View    itemView;

        if ( convertView == null ) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_wifi_network, parent, false);
        }
        else {
            itemView = convertView;
        }

        WifiSSIDEntry    entry = getItem(position);
        WifiItemHolder   holder = bindHolder(itemView, entry);

        // Only the first row shows the top divider.
        holder.topDivider.setVisibility((position == 0) ? View.VISIBLE : View.GONE);

        holder.nameView.setText(entry.getSSID());
        holder.secureView.setVisibility(entry.isSecure() ? View.VISIBLE : View.GONE);
        holder.wifiBars.setRSSI(entry.getRSSI());

        return itemView;
    }
}
