package io.drarino.sdk.utils;

import java.lang.ref.WeakReference;

import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Subscription helpers, and observers and actions that hold their view weakly so that a pending
 * call doesn't keep a view or an activity alive. Type arguments name the value first and the view
 * last; the callbacks get the view first, and are skipped once the view is gone.
 */
public class RxUtils {

    /**
     * Unsubscribes when the subscription is there; returns null so callers can clear their field.
     */
    public static <S extends Subscription> S unsubscribe(S subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        return null;
    }

    public static <S extends Subscription> S safeUnsubscribe(S subscription) {
        try {
            return unsubscribe(subscription);
        } catch (RuntimeException e) {
            Analytics.logException(e);
            return null;
        }
    }

    public static abstract class ViewObserver<T, V> implements Observer<T> {
        private final WeakReference<V> viewRef;

        public ViewObserver(V view) {
            viewRef = new WeakReference<>(view);
        }

        public abstract void onNext(V view, T value);

        public abstract void onError(V view, Throwable e);

        public abstract void onCompleted(V view);

        @Override
        public void onNext(T value) {
            V view = viewRef.get();
            if (view != null) {
                onNext(view, value);
            }
        }

        @Override
        public void onError(Throwable e) {
            V view = viewRef.get();
            if (view != null) {
                onError(view, e);
            }
        }

        @Override
        public void onCompleted() {
            V view = viewRef.get();
            if (view != null) {
                onCompleted(view);
            }
        }
    }

    public static abstract class ViewAction<T, V> implements Action1<T> {
        private final WeakReference<V> viewRef;

        public ViewAction(V view) {
            viewRef = new WeakReference<>(view);
        }

        public abstract void call(V view, T value);

        @Override
        public void call(T value) {
            V view = viewRef.get();
            if (view != null) {
                call(view, value);
            }
        }
    }

    public static abstract class WeakAction<T, V> extends ViewAction<T, V> {
        public WeakAction(V view) {
            super(view);
        }
    }

    /**
     * A function whose view may be gone by the time it runs; then it answers null.
     */
    public static abstract class WeakFunc<T, R, V> implements Func1<T, R> {
        private final WeakReference<V> viewRef;

        public WeakFunc(V view) {
            viewRef = new WeakReference<>(view);
        }

        public abstract R call(V view, T value);

        @Override
        public R call(T value) {
            V view = viewRef.get();
            return view != null ? call(view, value) : null;
        }
    }

    /**
     * Logs the outcome of a device setup-state report; nothing waits on it.
     */
    public static class SetupStateObserver implements Observer<Object> {
        @Override
        public void onNext(Object value) {
            Analytics.debug("setup state reported");
        }

        @Override
        public void onError(Throwable e) {
            Analytics.logException(e);
        }

        @Override
        public void onCompleted() {
        }
    }
}
