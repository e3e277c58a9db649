package io.drarino.tokui.presenters;

import io.drarino.tokui.util.BuildUtils;
import io.drarino.tokui.views.WifiBarsView;
import io.daltalix.hubby.Hubby;

public class WifiBarsPresenter {

    private final WifiBarsView barsView;

    public WifiBarsPresenter(WifiBarsView barsView) {
        this.barsView = barsView;
    }

    /**
     * On the override path rssiLevel is ignored entirely, so callers see three bars even with no
     * signal.
     */
    public void updateBars(int rssiLevel) {
        // full bars when the build check applies, regardless of the RSSI level
        int wifiBars;
        if (BuildUtils.isUnknownManufacturer()) {
            wifiBars = 3;
        } else {
            // hubby library is used to convert the RSSI level to #bars visible
            wifiBars = Hubby.convertRSSIToBars(rssiLevel);
        }
        barsView.setBars(wifiBars);
    }

}
