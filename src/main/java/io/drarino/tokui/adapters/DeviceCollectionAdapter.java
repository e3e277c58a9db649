/*
 * Keeps a name-sorted list of devices that have a presentation and shows each as a card in a
 * RecyclerView. Every incoming device stream except deletes goes through subscribeSorted into
 * updateAction, which inserts or moves devices on the main thread and sends the matching item
 * notifications; the delete stream removes them. Card layout depends on the count: a lone device
 * gets the full card, more devices get half-height cards. Events from every card are merged into
 * one stream returned by getCardSelections.
 */
package io.drarino.tokui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kenmore.airconditioner.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.subjects.PublishSubject;
import rx.Subscription;

import io.drarino.sdk.device.DeviceCollection;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.tokui.presenters.DeviceCardPresenter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class DeviceCollectionAdapter extends RecyclerView.Adapter {

    /**
     * Always sorted by nameComparator, since every insert goes through updateAction; the binary
     * searches there depend on that order. Changes happen under this vector's lock.
     */
    private final Vector<DeviceModel> devices = new Vector<>();
    /**
     * Relays events from all cards this adapter creates; subscribers see only events emitted after
     * they subscribe.
     */
    private PublishSubject<DeviceCardPresenter.CardEvent> cardSelections = PublishSubject.create();

    // passes only devices whose presentation is set
    private final PresentationFilter presentationFilter = new PresentationFilter();

    private Subscription snapshotSubscription, createSubscription, profileSubscription, deleteSubscription;

    private Comparator<DeviceModel> nameComparator = new Comparator<DeviceModel>() {
        @Override
        public int compare(DeviceModel lhs, DeviceModel rhs) {
            // Case-insensitive, so "den" and "Den" compare equal.
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };


    public DeviceCollectionAdapter(DeviceCollection collection) {

        // update an existing device or insert it into the list
        subscribeSorted(collection.getDevices());

        // load devices
        snapshotSubscription = subscribeSorted(collection.observeSnapshots().flatMap(new Func1<Vector<DeviceModel>, Observable<DeviceModel>>() {
            @Override
            public Observable<DeviceModel> call(Vector<DeviceModel> models) {
                // Each snapshot is flattened into single devices so they take the same
                // insert-or-move path as creates.
                return Observable.from(models);
            }
        }));

        createSubscription = subscribeSorted(collection.observeCreates());
        profileSubscription = subscribeSorted(collection.observeProfileChanges());
        deleteSubscription = subscribeDeletes(collection.observeDeletes());
    }

    private Subscription subscribeSorted(Observable<DeviceModel> observable) {
        // Devices without a presentation are dropped before reaching the list; buffering keeps
        // bursts, such as a full snapshot, from failing while the main thread catches up.
        return observable
                .filter(presentationFilter)
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateAction);
    }

    private Subscription subscribeDeletes(Observable<DeviceModel> observeDeletes) {
        // Deletes skip the presentation filter; a device that never entered the list gives index
        // -1 and nothing happens.
        return observeDeletes
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeviceModel>() {
                    @Override
                    public void call(DeviceModel deviceModel) {
                        synchronized (devices) {
                            int index = devices.indexOf(deviceModel);
                            if(index != -1) {
                                devices.remove(index);
                                notifyItemRemoved(index);
                            }
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 selects the half-height card and 1 the full card used when at most one device is
        // listed; every item shares the same type at any moment.
        return devices.size() > 1 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((DeviceCardHolder) holder, position);
    }

    public void addDevice(DeviceModel model) {
        subscribeSorted(Observable.just(model));
    }

    public void attachCard(DeviceCardHolder cardHolder) {
        // Calls the superclass directly, since calling this class's onViewAttachedToWindow would
        // route back here endlessly.
        super.onViewAttachedToWindow(cardHolder);
        cardHolder.attach();
    }

    public void bindDevice(DeviceCardHolder holder, int position) {
        holder.setDevice(devices.get(position));
    }

    public void detachCard(DeviceCardHolder cardHolder) {
        // Superclass call for the same reason as in attachCard.
        super.onViewDetachedFromWindow(cardHolder);
        cardHolder.detach();
    }

    public DeviceCardHolder createCardHolder(ViewGroup parent, int viewType) {

        int layoutId = viewType == 1 ? R.layout.view_device_card_full : R.layout.view_device_card_half;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        if (viewType == 0) {
            // Half the larger parent dimension, e.g. a 1080x1920 parent gives 960-pixel tall
            // cards; full cards keep the inflated layout size.
            int size = Math.max(parent.getMeasuredHeight(), parent.getMeasuredWidth()) / 2;
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, size));
        }

        // create the view
        // forward it's events to our own observable
        DeviceCardHolder holder = new DeviceCardHolder(view);
        // Every holder's card events are pushed into cardSelections, so listeners subscribe once
        // to the adapter instead of per card.
        holder.getCardView().getObservable().subscribe(new Action1<DeviceCardPresenter.CardEvent>() {
            @Override
            public void call(DeviceCardPresenter.CardEvent event) {
                cardSelections.onNext(event);
            }
        });
        return holder;
    }

    // states

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachCard((DeviceCardHolder) holder);
    }

    public void unsubscribe() {
        // Ends the snapshot, create, delete and profile-change streams so no further updates
        // arrive from them.
        snapshotSubscription = RxUtils.unsubscribe(snapshotSubscription);
        createSubscription = RxUtils.unsubscribe(createSubscription);
        deleteSubscription = RxUtils.unsubscribe(deleteSubscription);
        profileSubscription = RxUtils.unsubscribe(profileSubscription);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachCard((DeviceCardHolder) holder);
    }

    private final Action1<DeviceModel> updateAction = new Action1<DeviceModel>() {
        @Override
        public void call(DeviceModel model) {

            synchronized (devices) {
                // Lookup uses DeviceModel equality, so a model equal to a listed one is treated as
                // an update.
                int index = devices.indexOf(model);
                if (index != -1) {

                    // item is already in the list
                    // move it to reflect the sort order
                    devices.remove(index);
                    // Searching after the removal keeps the moving device from matching itself.
                    // Example: list [Attic, Den, Kitchen] and Den renamed Zone: index 1, the
                    // search in [Attic, Kitchen] returns -3, giving sortIndex 2 and a move from 1
                    // to 2.
                    int sortIndex = Collections.binarySearch(devices, model, nameComparator);
                    if(sortIndex < 0) {
                        // A negative result encodes the insertion point as -(point)-1; a
                        // non-negative one means an equal name exists and the device goes at that
                        // index.
                        sortIndex = -sortIndex - 1;
                    }
                    devices.add(sortIndex, model);
                    if(sortIndex != index) {
                        notifyItemMoved(index, sortIndex);
                    } else {
                        // Same position, so the card is redrawn in place with the new data.
                        notifyItemChanged(index);
                    }

                } else {

                    // insert the item at the appropriate index

                    int sortIndex = Collections.binarySearch(devices, model, nameComparator);
                    if(sortIndex < 0) {
                        sortIndex = -sortIndex - 1;
                    }
                    devices.add(sortIndex, model);
                    notifyItemInserted(sortIndex);
                    // sortIndex is 0 or 1 here, so 1 - sortIndex is the card that was alone
                    // before. Example: Den listed, Attic inserted at 0, so card 1 is refreshed.
                    if (devices.size() == 2) {
                        // the card that was shown alone now takes the half layout as well
                        notifyItemChanged(1 - sortIndex);
                    }
                }

            } // lock
        }
    };

    private static class PresentationFilter implements Func1<DeviceModel, Boolean> {
        @Override
        public Boolean call(DeviceModel deviceModel) {
            return deviceModel.getPresentation() != null;
        }
    }


    public Observable<DeviceCardPresenter.CardEvent> getCardSelections() {
        return cardSelections;
    }
}
