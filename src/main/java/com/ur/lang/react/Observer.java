package com.ur.lang.react;

/**
 * Receives the values of a stream, then either its end or its error.
 */
public interface Observer<T> {
    void onNext(T t);

    void onError(Throwable e);

    void onCompleted();
}
