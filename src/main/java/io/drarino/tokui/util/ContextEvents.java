/*
 * Relays activity pause and resume events to subscribers as the bare Context through one shared
 * PublishSubject. A subscriber gets both kinds of event with nothing to tell them apart, and it
 * misses any event emitted before it subscribed.
 */
package io.drarino.tokui.util;

import android.content.Context;

import rx.Observable;

public class ContextEvents
{
    private rx.subjects.PublishSubject<Context> contextSubject = rx.subjects.PublishSubject.create();

    public Observable<Context> getContextSubject()
    {
        if (contextSubject == null) {
            contextSubject = rx.subjects.PublishSubject.create();
        }

        return contextSubject;
    }

    public void activityPaused(Context context)
    {
        if (contextSubject != null) {
            contextSubject.onNext(context);
        }
    }

    public void activityResumed(Context context)
    {
        if (contextSubject != null) {
            contextSubject.onNext(context);
        }
    }

}
