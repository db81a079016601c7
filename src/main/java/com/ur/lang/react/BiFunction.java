package com.ur.lang.react;

/**
 * Combines two values, as used by Recipe.scan and Recipe.combineLatest.
 */
public interface BiFunction<U, T, R> {
    R apply(U u, T t);
}
