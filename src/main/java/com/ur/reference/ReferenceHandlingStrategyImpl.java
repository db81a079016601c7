/*
 * Keeps one reference object per key and, separately, the owners that hold each key, and tells
 * those owners when a reference changes state or is swapped for another. Subclasses supply
 * createReference and getKeyFor, and getReference creates and caches a reference on first request.
 * setOwnedReferences reconciles one owner's keys, and keyChange moves a reference and its owners
 * to a new key. referenceAdded and referenceRemoved are hooks for subclasses.
 */
package com.ur.reference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ReferenceHandlingStrategyImpl<K, T, R extends Reference<K, T>> implements ReferenceHandlingStrategy<K, T, R> {
    /**
     * Through the map subclass below, a null key reads and removes as absent.
     */
    protected final Map<K, R> references = new AllowNullKeyConcurrentHashMap<K, R>();
    protected final Map<K, Collection<ReferenceOwner>> ownerMap = new AllowNullKeyConcurrentHashMap<K, Collection<ReferenceOwner>>();

    public R getReference(K key) {
        R reference = references.get(key);

        if (reference == null) {
            reference = createReference(key);
            references.put(key, reference);
        }

        return reference;
    }

    protected abstract R createReference(K key);

    public R getReferenceTo(T target) {
        return getReference(getKeyFor(target));
    }

    protected abstract K getKeyFor(T target);

    public void setOwnedReferences(final ReferenceOwner owner, final Iterable<R> ownedReferences) {
        final Collection<K> newKeys = new ArrayList<K>();
        for (R each : ownedReferences) {
            newKeys.add(each.getKey());
        }

        // First pass drops the owner from keys it no longer holds. For example, with old keys
        // {a,b} and new references for {b,c}, the owner leaves a; if it was a's only owner, a's
        // reference is removed and referenceRemoved fires.
        Iterator<K> keyIterator = ownerMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            final K each = keyIterator.next();
            final Collection<ReferenceOwner> owners = ownerMap.get(each);
            if (owners.contains(owner) && !newKeys.contains(each)) {
                owners.remove(owner);
                if (owners.isEmpty()) {
                    keyIterator.remove();
                    final R removed = references.remove(each);
                    referenceRemoved(removed);
                }
            }
        }

        // Second pass registers the owner on each new key and installs the given reference,
        // notifying owners of any different stored instance before replacing it.
        for (R each : ownedReferences) {
            final K eachKey = each.getKey();
            Collection<ReferenceOwner> owners = ownerMap.get(eachKey);

            if (owners == null) {
                owners = new ArrayList<ReferenceOwner>();
                ownerMap.put(eachKey, owners);
            }

            if (!owners.contains(owner)) {
                owners.add(owner);
            }

            final R original = references.get(eachKey);

            // Compared by identity, so passing the same instance again fires neither a
            // substitution nor referenceAdded.
            if (original != each) {
                if (original != null) {
                    fireSubstituteReference(original, each);
                }

                references.put(eachKey, each);
                referenceAdded(each);
            }
        }
    }

    protected void referenceAdded(final R reference) {

    }

    protected void referenceRemoved(final R reference) {

    }

    public void keyChange(K oldKey, K newKey) {
        // Runs first, and also creates the newKey reference if none exists yet.
        referenceChange(getReference(newKey));

        final R referenceToMove  = references.get(oldKey);

        if (referenceToMove != null) {
            // Owners are still listed under oldKey at this point, so they are the ones asked to
            // substitute before they are moved below.
            fireSubstituteReference(referenceToMove, getReference(newKey));
            references.remove(oldKey);
        }

        Collection<ReferenceOwner> oldOwners = ownerMap.get(oldKey);
        if (oldOwners != null) {
            Collection<ReferenceOwner> newOwners = ownerMap.get(newKey);
            if (newOwners == null) {
                newOwners = new ArrayList<ReferenceOwner>();
                ownerMap.put(newKey, newOwners);
            }

            for (ReferenceOwner each : oldOwners) {
                if (!newOwners.contains(each)) {
                    newOwners.add(each);
                }
            }

            ownerMap.remove(oldKey);
        }
    }

    public void referenceChange(R reference) {
        final Collection<ReferenceOwner> owners = ownerMap.get(reference.getKey());
        if(owners != null) {
            // Iterating over a copy lets an owner's callback change the owner list without
            // disturbing this loop.
            for (ReferenceOwner each : new ArrayList<ReferenceOwner>(owners)) {
                each.referenceStateChanged(reference);
            }
        }
    }

    public void allReferencesChanged() {
        for (K eachKey : new ArrayList<K>(ownerMap.keySet())) {
            // getReference may create a reference for a key that has owners but no stored
            // reference.
            referenceChange(getReference(eachKey));
        }
    }

    protected void fireSubstituteReference(R oldReference, R newReference) {
        final Collection<ReferenceOwner> owners = ownerMap.get(oldReference.getKey());
        if(owners != null) {
            for (ReferenceOwner each : new ArrayList<ReferenceOwner>(owners)) {
                each.substituteReference(oldReference, newReference);
            }
        }
    }

    public void clear() {
        // Clears both maps without calling referenceRemoved or notifying owners.
        references.clear();
        ownerMap.clear();
    }

    /**
     * ConcurrentHashMap throws on null keys; get and remove are overridden to return null for them
     * instead.
     */
    static class AllowNullKeyConcurrentHashMap<K, R> extends ConcurrentHashMap<K, R> {

        @Override
        public R get(Object key) {
            if (key == null) {
                return null;
            } else {
                return super.get(key);
            }
        }

        @Override
        public R remove(Object key) {
            if (key == null) {
                return null;
            } else {
                return super.remove(key);
            }
        }
    }
}
