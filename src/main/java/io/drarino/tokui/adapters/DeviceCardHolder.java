/*
 * Recycler holder whose item view must be a DeviceCardView; it binds view fields, starts the card
 * once on creation, then forwards device updates and window attach and detach calls to that card.
 */
package io.drarino.tokui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.views.DeviceCardView;

public class DeviceCardHolder extends RecyclerView.ViewHolder {

    private DeviceModel device;

    DeviceCardHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
        getCardView().start();
    }

    public void detach() {
        ((DeviceCardView)itemView).onDetach();
    }

    public void setDevice(DeviceModel device) {
        // Keeps the model and redraws the card with it.
        this.device = device;
        ((DeviceCardView)itemView).update(this.device);
    }

    public DeviceCardView getCardView() {
        return (DeviceCardView) itemView;
    }

    public void attach() {
        ((DeviceCardView)itemView).onAttach();
    }
}
