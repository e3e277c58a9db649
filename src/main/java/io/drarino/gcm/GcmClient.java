/*
 * Obtains a push registration id, reusing one cached in private SharedPreferences unless the app's
 * version code has changed since it was stored. getRegistrationId always returns an Observable. A
 * usable cached id is replayed from a completed AsyncSubject. A missing or stale id yields a
 * deferred Observable that calls register only when subscribed, then saves the new id together
 * with the current version code. The GoogleCloudMessaging instance is created lazily in a static
 * field shared by all calls, and checkPlayServices stands apart from registration.
 */
package io.drarino.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import rx.Observable;
import rx.subjects.AsyncSubject;
import rx.Subscriber;

import io.drarino.sdk.utils.Analytics;

import java.io.IOException;

public class GcmClient {
    /**
     * Sender id passed to each register call.
     */
    private static String senderId = "YOUR_GCM_SENDER_ID";

    /**
     * Created on the first registration attempt and reused by later ones.
     */
    private static com.google.android.gms.gcm.GoogleCloudMessaging gcm;

    public static Observable<String> getRegistrationId(final Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        // An empty string default means no id has been stored.
        String registrationId = prefs.getString("registration_id", "");
        Observable<String> observable;

        if (!registrationId.isEmpty()) {
            Analytics.info("GCMClient: registration id found in prefs");

            // The MIN_VALUE default means an id stored without a version never matches. For
            // example, an id saved under version code 12 read by version 13 is discarded and
            // registration runs again.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            if (registeredVersion != getAppVersion(context)) {
                Analytics.info("GCMClient: app version changed");
                registrationId = "";
            }
        }

        if (registrationId.isEmpty()) {
            // Observable.create defers the network call until subscription, and each subscriber
            // triggers its own register call. Because register blocks, the subscriber's scheduler
            // decides which thread waits on it.
            observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    if (gcm == null) {
                        gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
                    }

                    try {
                        Analytics.info("GClient: calling GCM register");
                        String regId = gcm.register(senderId);
                        // The id is saved before onNext, so the cache is written even if the
                        // subscriber's handling of the value throws.
                        storeRegistrationId(context, regId);
                        subscriber.onNext(regId);
                        subscriber.onCompleted();
                    } catch (IOException ex) {
                        Analytics.error("GCM Register Failed: " + ex.getMessage());
                        subscriber.onError(ex);
                    }
                }
            });

        } else {
            // AsyncSubject emits only its last value and only after onCompleted, so any
            // subscriber, early or late, receives the cached id followed by completion.
            AsyncSubject<String> subject = AsyncSubject.create();
            subject.onNext(registrationId);
            subject.onCompleted();
            observable = subject;
        }

        return observable;
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it returns false, first
     * showing the platform's error dialog if the user can resolve the problem.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000)
                        .show();
            }
            return false;
        }
        return true;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looks up the running app's own package; the checked exception is rethrown unchecked,
            // so callers need no try block.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);

        Analytics.info("GCMClient: saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, blocking this thread until both keys are stored together.
        editor.commit();
    }

    /**
     * Single private preferences file for both reads and writes here; the registration_id and
     * appVersion keys must stay in step.
     */
    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("pref_gcm_client",
                Context.MODE_PRIVATE);
    }
}
