/*
 * Wraps an RxJava Observable behind the package's own Function, Predicate, BiFunction and Consumer
 * types. Each operator builds a new Recipe around the transformed Observable, so calls chain
 * without changing the source. Private wrapper classes adapt the package callbacks to RxJava's
 * interfaces. subscribe returns a Subscription that disposes the RxJava subscription, while
 * lastProvider keeps one lazily created subscription that caches the newest item.
 */
package com.ur.lang.react;

import com.ur.util.Predicate;
import com.ur.util.event.Subscription;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiPredicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Provider;

public class Recipe<T> {
    /**
     * Created on the first lastProvider call and then reused, so a Recipe holds at most one
     * caching subscription.
     */
    private CacheLastItemObserver<T> provider;

    protected final Observable<T> observable;

    Recipe(Observable<T> observable) {
        this.observable = observable;
    }

    /**
     * Drops the cached provider reference when this Recipe is finalized; the provider's own
     * finalizer disposes its subscription.
     */
    @Override
    protected void finalize() throws Throwable {
        provider = null;
        super.finalize();
    }

    public <R> Recipe<R> map(final Function<T, R> function) {
        Observable<R> result = observable.map(new FunctionWrapper<T, R>(function));
        return new Recipe<R>(result);
    }

    public Recipe<T> distinctUntilChanged() {
        // Consecutive arrays are compared by content, so if int[]{1,2} is emitted twice in a row,
        // only the first passes.
        Observable<T> result = observable.distinctUntilChanged(new ArrayAwareComparer());
        return new Recipe<T>(result);
    }

    public Recipe<T> executeOn(final Executor executor) {
        // observeOn moves only the downstream callbacks onto the executor; upstream work stays on
        // the emitting thread.
        Observable<T> result = observable.observeOn(io.reactivex.schedulers.Schedulers.from(executor));
        return new Recipe<T>(result);
    }

    public Recipe<T> executeOnUIThread() {
        return executeOn(com.ur.lang.react.Schedulers.ui());
    }

    public Recipe<T> executeOnIOThread() {
        // Unlike executeOn, subscribeOn runs the subscription, and so the upstream emission, on
        // the IO scheduler.
        return new Recipe<T>(observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()));
    }

    public Recipe<T> executeOnComputationThread() {
        return new Recipe<T>(observable.subscribeOn(io.reactivex.schedulers.Schedulers.computation()));
    }

    public Recipe<T> filter(final Predicate<T> predicate) {
        return new Recipe<T>(observable.filter(new PredicateWrapper<T>(predicate)));
    }

    public <U> Recipe<U> scan(U identity, BiFunction<U, T, U> accumulator) {
        return new Recipe<U>(observable.scan(identity, new BiFunctionWrapper<U, T, U>(accumulator)));
    }

    private void lazyCreateProvider() {
        if (provider == null) {
            provider = new CacheLastItemObserver<T>();
            // The provider keeps the Disposable so that it can dispose its own subscription when
            // it is finalized.
            provider.insertSubscription(observable.subscribe(new ConsumerWrapper<T>(provider)));
        }
    }

    public Provider<T> lastProvider() {
        lazyCreateProvider();
        return provider;
    }

    public T last() {
        // Blocks until the source completes and returns its final item, or null if it completed
        // without emitting.
        return observable.blockingLast(null);
    }

    public Subscription subscribe(final Consumer<T> consumer) {
        Disposable subscription = observable.subscribe(new ConsumerWrapper<T>(consumer));
        return new SubscriptionWrapper(subscription);
    }

    /**
     * The function gets an Object[] holding the latest value of each recipe in argument order, and
     * results start only once every recipe has emitted at least once.
     */
    public static <T> Recipe<T> combineLatest(Function<Object[], T> function, Recipe... recipes) {
        List<Observable<?>> rawRecipes = new ArrayList<Observable<?>>();
        for (Recipe<?> each : recipes) {
            rawRecipes.add(each.observable);
        }

        return new Recipe<T>(Observable.combineLatest(rawRecipes, new FunctionWrapper(function)));
    }

    public static <T, X, Y> Recipe<T> combineLatest(Recipe<X> xRecipe, Recipe<Y> yRecipe, BiFunction<X, Y, T> combineFunction) {
        return new Recipe<T>(Observable.combineLatest(xRecipe.observable, yRecipe.observable, new BiFunctionWrapper(combineFunction)));
    }

    public void forEach(Consumer<T> consumer) {
        // Unlike subscribe, no Subscription is handed back to the caller here.
        observable.forEach(new ConsumerWrapper<T>(consumer));
    }

    /**
     * Adapts RxJava's Disposable to the package Subscription type that subscribe returns.
     */
    private class SubscriptionWrapper implements Subscription {
        private Disposable subscription;

        public SubscriptionWrapper(Disposable subscription) {
            this.subscription = subscription;
        }

        public void dispose() {
            subscription.dispose();
        }
    }

    /**
     * Lets a package Consumer be passed where RxJava expects its own Consumer; the wrappers below
     * do the same for predicates, functions and bi-functions.
     */
    private static class ConsumerWrapper<T> implements io.reactivex.functions.Consumer<T> {
        private Consumer<T> consumer;

        public ConsumerWrapper(Consumer<T> consumer) {
            this.consumer = consumer;
        }

        public void accept(T t) throws Exception {
            consumer.accept(t);
        }
    }

    private static class PredicateWrapper<T> implements io.reactivex.functions.Predicate<T> {
        private Predicate<T> predicate;

        public PredicateWrapper(Predicate<T> predicate) {
            this.predicate = predicate;
        }

        public boolean test(T t) {
            return predicate.test(t);
        }
    }

    private static class FunctionWrapper<T,R> implements io.reactivex.functions.Function<T,R> {
        private Function<T,R> function;

        public FunctionWrapper(Function<T,R> function) {
            this.function = function;
        }

        public R apply(T o) {
            return function.call(o);
        }
    }

    private static class BiFunctionWrapper<U, T, R> implements io.reactivex.functions.BiFunction<U, T, R> {
        private BiFunction<U, T, R> biFunction;

        public BiFunctionWrapper(BiFunction<U, T, R> biFunction) {
            this.biFunction = biFunction;
        }

        public R apply(U u, T t) {
            return biFunction.apply(u, t);
        }
    }

    /**
     * Forwards RxJava Observer events to the package Observer, mapping onComplete to onCompleted;
     * the Disposable passed to onSubscribe is not kept.
     */
    private static class ObserverWrapper<T> implements io.reactivex.Observer<T> {
        private com.ur.lang.react.Observer<T> observer;

        public ObserverWrapper(com.ur.lang.react.Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onComplete() {
            observer.onCompleted();
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onError(Throwable e) {
            observer.onError(e);
        }

        @Override
        public void onNext(T t) {
            observer.onNext(t);
        }
    }

    /**
     * Holds the newest item plus the Disposable of the subscription that feeds it.
     */
    private static class CacheLastItemObserver<T> implements Provider<T>, Consumer<T> {
        private T lastValue;

        private Disposable subscription;

        public void insertSubscription(Disposable subscription) {
            this.subscription = subscription;
        }

        @Override
        protected void finalize() throws Throwable {
            // Ends the feeding subscription when this provider is finalized; insertSubscription
            // must have run first, as it does in lazyCreateProvider.
            subscription.dispose();
            super.finalize();
        }


        public T get() {
            return lastValue;
        }

        public void accept(T o) {
            this.lastValue = o;
        }
    }

    /**
     * Equality test for distinctUntilChanged that compares arrays by content instead of by
     * identity.
     */
    private static class ArrayAwareComparer implements BiPredicate<Object, Object> {

        public boolean test(Object left, Object right) {
            boolean result;

            // A null left item equals only a null right item; a non-null left with a null right
            // reaches left.equals(null) below.
            if (left == null) {
                result = right == null;
            } else {
                if (left instanceof Object[] && right instanceof Object[]) {
                    // Object arrays use deepEquals, so nested arrays are also compared element by
                    // element.
                    result = Arrays.deepEquals((Object[]) left, (Object[]) right);
                } else if (left instanceof byte[] && right instanceof byte[]) {
                    result = Arrays.equals((byte[]) left, (byte[]) right);
                } else if (left instanceof short[] && right instanceof short[]) {
                    result = Arrays.equals((short[]) left, (short[]) right);
                } else if (left instanceof int[] && right instanceof int[]) {
                    result = Arrays.equals((int[]) left, (int[]) right);
                } else if (left instanceof long[] && right instanceof long[]) {
                    result = Arrays.equals((long[]) left, (long[]) right);
                } else if (left instanceof char[] && right instanceof char[]) {
                    result = Arrays.equals((char[]) left, (char[]) right);
                } else if (left instanceof float[] && right instanceof float[]) {
                    result = Arrays.equals((float[]) left, (float[]) right);
                } else if (left instanceof double[] && right instanceof double[]) {
                    result = Arrays.equals((double[]) left, (double[]) right);
                } else if (left instanceof boolean[] && right instanceof boolean[]) {
                    result = Arrays.equals((boolean[]) left, (boolean[]) right);
                } else {
                    // Arrays of different element types land here, so int[]{1} against long[]{1}
                    // falls back to array identity and is unequal.
                    result = left.equals(right);
                }
            }

            return result;
        }
    }
}
