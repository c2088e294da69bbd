/*
 * Gives subscriptions an observer that discards everything they emit.
 */
package co.caldevo.library.utils.rx;

import rx.Observer;

/**
 * Observers for subscriptions whose results nobody reads.
 */
public final class ObserverUtils {

    private ObserverUtils() {
    }

    /**
     * An observer that ignores every item, the completion and any error.
     */
    public static <T> Observer<T> empty() {
        // A new instance on each call. Because onError is implemented, a failing stream ends
        // quietly instead of raising RxJava's OnErrorNotImplementedException.
        return new Observer<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(T t) {
            }
        };
    }
}
