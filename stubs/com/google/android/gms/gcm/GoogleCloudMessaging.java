/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), a host service that no
 * registry here serves: only the members this project calls. No network: registration ids are
 * made on the device.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** Message type of an ordinary downstream message. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance;

    private final String mPackageName;
    private final Map<String, String> mRegistrationIds = new HashMap<>();

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Returns this app's registration id for the senders; the same senders get the same id for as
     * long as the app runs.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("no sender id");
        }
        String key = String.join(",", senderIds);
        String id = mRegistrationIds.get(key);
        if (id == null) {
            id = mPackageName + ":" + UUID.randomUUID().toString().replace("-", "");
            mRegistrationIds.put(key, id);
        }
        return id;
    }

    /**
     * The type of a received GCM intent: its "message_type" extra, {@link #MESSAGE_TYPE_MESSAGE}
     * when it has none, or null for an intent that is not a GCM message.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
