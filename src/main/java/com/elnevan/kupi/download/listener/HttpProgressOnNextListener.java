package com.elnevan.kupi.download.listener;

/**
 * Callbacks of a download, all on the main thread: progress while bytes arrive, then onNext with the
 * finished download followed by onComplete, or onError alone when it fails.
 */
public abstract class HttpProgressOnNextListener<T> {

    public abstract void onNext(T t);

    public abstract void onError(Throwable e);

    public abstract void onComplete();

    /**
     * @param readLength  bytes written so far
     * @param countLength size of the whole file
     */
    public abstract void updateProgress(long readLength, long countLength);
}
