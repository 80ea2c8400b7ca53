/*
 * Callback contract for a background task: work, result, error, completion and disposal.
 */
package com.galbedex.base.net.http;

public interface BackgroundTaskCallback<T> {
    void dispose();
    void execute();
    T doSomethingBackground();
    void onNext(T data);
    void onError(Throwable e);
    void onComplete();
}
