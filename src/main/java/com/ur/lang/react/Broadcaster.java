/*
 * Pushes values into a BehaviorSubject that backs a Recipe, so the inherited operators see each
 * value passed to next, and a new subscriber first gets the latest or initial value.
 * latestProvider returns a Provider that reads the last item a Recipe emitted.
 */
package com.ur.lang.react;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import javax.inject.Provider;

public class Broadcaster<T> extends Recipe<T> {

    public Broadcaster(T initialValue) {
        super(BehaviorSubject.createDefault(initialValue));
    }

    public Broadcaster() {
        super(BehaviorSubject.create());
    }

    /**
     * The cast holds because both constructors hand the superclass a Subject.
     */
    protected Subject<T> asSubject() {
        return (Subject<T>) observable;
    }

    public void next(T value) {
        asSubject().onNext(value);
    }

    public void completed() {
        asSubject().onComplete();
    }

    public void error(Throwable e) {
        asSubject().onError(e);
    }

    private static class CacheLastItemObserver<T> implements Provider<T>, Consumer<T> {
        private T lastValue;


        public void accept(T o) {
            this.lastValue = o;
        }


        public T get() {
            return lastValue;
        }
    }

    public static <T> Provider<T> latestProvider(Recipe<T> broadcaster) {
        CacheLastItemObserver<T> provider = new CacheLastItemObserver<>();
        broadcaster.subscribe(provider);
        return provider;
    }
}
