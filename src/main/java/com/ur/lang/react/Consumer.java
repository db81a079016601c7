package com.ur.lang.react;

/**
 * Receives each value a Recipe emits.
 */
public interface Consumer<T> {
    void accept(T t);
}
