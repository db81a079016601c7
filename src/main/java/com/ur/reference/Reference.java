package com.ur.reference;

/**
 * A reference to a target of type T, known by its key. Implemented by the library's caller.
 */
public interface Reference<K, T> {
    K getKey();
}
