/*
 * Builds a Picasso image loader once per process and installs it as Picasso's singleton. It
 * downloads through a client derived from the shared AfHttpClient with Picasso's default disk
 * cache added, and reports each failed load to Analytics.
 */
package io.drarino.tokui.util;

import android.content.Context;
import android.net.Uri;

import io.drarino.sdk.client.AfHttpClient;
import io.drarino.sdk.utils.Analytics;

/**
 * Sets up the shared image loader.
 */
public class ImageLoaderSetup
{
    private static boolean initialized;

    public static void initialize(Context context)
    {
        if (!initialized) {
            // The flag is set before any work, so a repeated call skips setup. Picasso accepts a
            // singleton instance only once.
            initialized = true;

            okhttp3.OkHttpClient client = AfHttpClient.get().newBuilder()
                    .cache(com.jakewharton.picasso.OkHttp3Downloader.createDefaultCache(context))
                    .build();

            com.squareup.picasso.Picasso imageLoader = new com.squareup.picasso.Picasso.Builder(context)
                    .downloader(new com.jakewharton.picasso.OkHttp3Downloader(client))
                    .indicatorsEnabled(false)
                    .listener(new com.squareup.picasso.Picasso.Listener() {
                @Override
                public void onImageLoadFailed(com.squareup.picasso.Picasso loader, Uri uri, Exception e) {
                    // The URI is logged first and the exception second, so the message is recorded
                    // next to the exception report.
                    Analytics.error("onImageLoadFailed: uri="+uri);
                    Analytics.logException(e);
                }
            }).build();

            com.squareup.picasso.Picasso.setSingletonInstance(imageLoader);
        }
    }
}
