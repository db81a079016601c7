package com.ur.reference;

/**
 * Holds references and is told when they change. Implemented by the library's caller.
 */
public interface ReferenceOwner {
    void referenceStateChanged(Reference reference);

    /**
     * The owner is to use newReference where it held oldReference.
     */
    void substituteReference(Reference oldReference, Reference newReference);
}
