package com.ur.lang.react;

/**
 * Turns one value into another, as used by Recipe.map and Recipe.combineLatest.
 */
public interface Function<T, R> {
    R call(T t);
}
