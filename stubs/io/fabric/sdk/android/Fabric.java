/*
 * Stand-in for Fabric (io.fabric.sdk.android), a host service that no registry here serves: only
 * the members this project calls. Nothing is sent anywhere; the kits log to android.util.Log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric sSingleton;

    private final Context mContext;
    private final List<Kit> mKits;

    private Fabric(Context context, List<Kit> kits) {
        mContext = context;
        mKits = kits;
    }

    /**
     * Makes the given Fabric the app's one instance; later calls keep the first.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (sSingleton == null) {
            sSingleton = fabric;
            for (Kit kit : fabric.mKits) {
                Log.i(TAG, "started " + kit.getClass().getSimpleName() + " for " + fabric.mContext.getPackageName());
            }
        }
        return sSingleton;
    }

    public static class Builder {
        private final Context mContext;
        private final List<Kit> mKits = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context == null");
            }
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder kits(Kit... kits) {
            mKits.addAll(Arrays.asList(kits));
            return this;
        }

        public Fabric build() {
            return new Fabric(mContext, new ArrayList<>(mKits));
        }
    }
}
