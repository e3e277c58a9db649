package io.drarino.tokui.util;

import android.content.Context;
import android.net.Uri;

import io.drarino.sdk.client.AfHttpClient;
import io.drarino.sdk.log.Analytics;

/**
 * Sets up the shared image loader.
 */
public class ImageLoaderSetup
{
    private static boolean initialized;

    public static void initialize(Context context)
    {
        // The flag is set before building, so any later call does nothing, even if the setup below
        // throws.
        if (!initialized) {
            initialized = true;

            a.w client = AfHttpClient.get().y()
                    .a(com.b.a.a_2.a(context))
                    .a();

            com.e.a.t imageLoader = new com.e.a.t.a_2(context)
                    .a(new com.b.a.a_2(client))
                    .a(false)
                    .a(new com.e.a.t.c_2() {
                @Override
                public void a(com.e.a.t loader, Uri uri, Exception e) {
                    Analytics.error("onImageLoadFailed: uri="+uri);
                    Analytics.logException(e);
                }
            }).a();

            com.e.a.t.a(imageLoader);
        }
    }
}
