/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), a host service that no
 * registry here serves: only the members this project calls. Events go to android.util.Log,
 * nowhere else.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "content view: name=" + event.contentName + " type=" + event.contentType + " id=" + event.contentId);
    }
}
