/*
 * Specifies ReferenceHandlingStrategyImpl with a subclass that keys string targets by lower case
 * and owners that write to one shared event list, so each test asserts the exact order of
 * creations, additions, removals, substitutions and change notices.
 */
package com.ur.reference;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class ReferenceHandlingStrategyImplTest {
    private final List<String> events = new ArrayList<>();

    private static class Ref implements Reference<String, String> {
        private final String key;

        Ref(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final ReferenceHandlingStrategyImpl<String, String, Ref> strategy = new ReferenceHandlingStrategyImpl<String, String, Ref>() {
        protected Ref createReference(String key) {
            events.add("create " + key);
            return new Ref(key);
        }

        protected String getKeyFor(String target) {
            return target.toLowerCase();
        }

        protected void referenceAdded(Ref reference) {
            events.add("added " + reference.getKey());
        }

        protected void referenceRemoved(Ref reference) {
            events.add("removed " + reference.getKey());
        }
    };

    private ReferenceOwner owner(final String name) {
        return new ReferenceOwner() {
            public void referenceStateChanged(Reference reference) {
                events.add(name + " changed " + reference.getKey());
            }

            public void substituteReference(Reference oldReference, Reference newReference) {
                // "same" marks a substitution of an instance by itself, so "a>a" in the tests
                // means two distinct instances sharing key a.
                events.add(name + " substitute " + (oldReference == newReference ? "same" : oldReference.getKey() + ">" + newReference.getKey()));
            }
        };
    }

    @Test
    public void lookupCreatesOnceAndReuses() {
        Ref a = strategy.getReference("a");
        // getReferenceTo lower-cases "A" to "a" and finds the instance already created, so only
        // one create is logged.
        assertSame(a, strategy.getReference("a"));
        assertSame(a, strategy.getReferenceTo("A"));
        assertEquals(Arrays.asList("create a"), events);
    }

    @Test
    public void ownedReferencesAreReleasedWhenTheLastOwnerDropsThem() {
        ReferenceOwner one = owner("one");
        ReferenceOwner two = owner("two");
        Ref a = new Ref("a");
        Ref b = new Ref("b");
        strategy.setOwnedReferences(one, Arrays.asList(a, b));
        // Trace: one holds a and b, logging both as added; two taking a and one dropping it log
        // nothing while some owner still holds a.
        strategy.setOwnedReferences(two, Arrays.asList(a));
        strategy.setOwnedReferences(one, Arrays.asList(b));
        assertEquals(Arrays.asList("added a", "added b"), events);
        assertSame(a, strategy.getReference("a"));

        // Once no owner holds a, it is removed, referenceChange(b) reaches only one, and a later
        // lookup of a creates a new instance.
        strategy.setOwnedReferences(two, Collections.<Ref>emptyList());
        assertEquals(Arrays.asList("added a", "added b", "removed a"), events);
        strategy.referenceChange(b);
        assertEquals("one changed b", events.get(3));
        assertNotSame(a, strategy.getReference("a"));
    }

    @Test
    public void anotherInstanceForAKeyIsSubstituted() {
        Ref first = new Ref("a");
        Ref second = new Ref("a");
        strategy.setOwnedReferences(owner("one"), Arrays.asList(first));
        strategy.setOwnedReferences(owner("two"), Arrays.asList(second));
        // Both owners are told to substitute, one then two, before the second instance is added
        // and becomes the stored one.
        assertEquals(Arrays.asList("added a", "one substitute a>a", "two substitute a>a", "added a"), events);
        assertSame(second, strategy.getReference("a"));

        strategy.clear();
        // clear and allReferencesChanged log nothing; the only later event is the fresh create
        // from the lookup.
        strategy.allReferencesChanged();
        assertNotSame(second, strategy.getReference("a"));
        assertEquals(Arrays.asList("create a"), events.subList(4, events.size()));
    }

    @Test
    public void keyChangeMovesOwnersToTheNewKey() {
        Ref a = new Ref("a");
        strategy.setOwnedReferences(owner("one"), Arrays.asList(a));
        strategy.setOwnedReferences(owner("two"), Arrays.asList(new Ref("b")));
        events.clear();

        // Owners of b hear of a change and owners of a substitute b's reference; afterwards both
        // own b, earlier owner first.
        strategy.keyChange("a", "b");
        assertEquals(Arrays.asList("two changed b", "one substitute a>b"), events);
        strategy.referenceChange(strategy.getReference("b"));
        assertEquals(Arrays.asList("two changed b", "one substitute a>b", "two changed b", "one changed b"), events);
        // Key a no longer has a stored reference, so the lookup creates a fresh one.
        assertNotSame(a, strategy.getReference("a"));
    }

    @Test
    public void changesReachEveryOwnerOfEachKey() {
        strategy.setOwnedReferences(owner("one"), Arrays.asList(new Ref("a"), new Ref("b")));
        strategy.setOwnedReferences(owner("two"), Arrays.asList(new Ref("a")));
        events.clear();

        strategy.referenceChange(strategy.getReference("a"));
        assertEquals(Arrays.asList("one changed a", "two changed a"), events);
        events.clear();
        // Notification order across keys is not asserted, so the events are sorted; each owner
        // hears once per key it holds.
        strategy.allReferencesChanged();
        Collections.sort(events);
        assertEquals(Arrays.asList("one changed a", "one changed b", "two changed a"), events);
    }
}
