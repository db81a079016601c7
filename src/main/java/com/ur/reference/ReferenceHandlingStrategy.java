package com.ur.reference;

/**
 * Keeps one reference per key and tells the owners of each key when it changes.
 */
public interface ReferenceHandlingStrategy<K, T, R extends Reference<K, T>> {
    R getReference(K key);

    R getReferenceTo(T target);

    void setOwnedReferences(ReferenceOwner owner, Iterable<R> ownedReferences);

    void keyChange(K oldKey, K newKey);

    void referenceChange(R reference);

    void allReferencesChanged();

    void clear();
}
