package io.drarino.tokui;

import com.kenmore.airconditioner.R;

/**
 * Attribute arrays of the app's own views, for obtainStyledAttributes. Each array is the one aapt
 * generates for the declare-styleable of the same name, so the attribute indexes the views read
 * follow the order of that declaration. Not to be confused with util.ResourceIds, which resolves
 * resource names.
 */
public final class ResourceIds {

    public static final class Styleables {

        public static final int[] ArcSliderView = R.styleable.ArcSliderView;

        public static final int[] DeviceCardView = R.styleable.DeviceCardView;

        public static final int[] HexGridTileView = R.styleable.HexGridTileView;

        public static final int[] RadialLayout = R.styleable.RadialLayout;
    }
}
