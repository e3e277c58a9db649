package io.drarino.tokui.util;

import android.content.Context;

import d.e_2;

public class ContextEvents
{
    /**
     * Pushes go to this same object that getContextSubject returns, so only callers who took it
     * from there receive them.
     */
    private d.h.c_2<Context> contextSubject = d.h.c_2.f();

    private d.h.c_2<Context> secondContextSubject = d.h.c_2.f();

    /**
     * Recreates the subject if the field is null, so callers get a non-null value.
     */
    public e_2<Context> getContextSubject()
    {
        if (contextSubject == null) {
            contextSubject = d.h.c_2.f();
        }

        return contextSubject;
    }

    public void pushContext(Context context)
    {
        if (contextSubject != null) {
            contextSubject.onNext(context);
        }
    }

    public void pushSecondContext(Context context)
    {
        if (secondContextSubject != null) {
            secondContextSubject.onNext(context);
        }
    }

}
