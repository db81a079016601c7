package com.ur.util;

/**
 * Decides whether a value passes, as used by Recipe.filter.
 */
public interface Predicate<T> {
    boolean test(T t);
}
