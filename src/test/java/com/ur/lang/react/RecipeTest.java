/*
 * Specifies Recipe and Broadcaster through subscribers that record what they receive: a
 * Broadcaster replays its current value on subscribe and then forwards new ones, operators derive
 * new recipes, executeOn variants move delivery to other threads, and providers and last() read
 * values back.
 */
package com.ur.lang.react;

import com.ur.util.event.Subscription;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;
import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

public class RecipeTest {

    /**
     * The list fills as values arrive, so assertions made later see everything delivered since
     * this call.
     */
    private static <T> List<T> collect(Recipe<T> recipe) {
        final List<T> values = new ArrayList<>();
        recipe.subscribe(values::add);
        return values;
    }

    @Test
    public void broadcasterGivesCurrentValueThenNextOnes() {
        Broadcaster<String> withValue = new Broadcaster<>("a");
        withValue.next("b");
        // Only the current value is replayed: "a" was replaced by "b" before subscribing, so "a"
        // is never seen.
        List<String> got = collect(withValue);
        withValue.next("c");
        assertEquals(Arrays.asList("b", "c"), got);

        Broadcaster<String> empty = new Broadcaster<>();
        List<String> none = collect(empty);
        assertTrue(none.isEmpty());
        empty.next("x");
        assertEquals(Arrays.asList("x"), none);
    }

    @Test(timeout = 5000)
    public void completedAndErrorEndTheStream() {
        Broadcaster<Integer> b = new Broadcaster<>(1);
        List<Integer> got = collect(b);
        b.completed();
        b.next(2);
        assertEquals(Arrays.asList(1), got);

        Broadcaster<Integer> failing = new Broadcaster<>(1);
        IllegalStateException error = new IllegalStateException("boom");
        failing.error(error);
        try {
            // An error stored by error() is rethrown by last() as the very same instance.
            failing.last();
            fail("expected the error");
        } catch (IllegalStateException e) {
            assertSame(error, e);
        }
    }

    @Test
    public void mapFilterScan() {
        Broadcaster<Integer> b = new Broadcaster<>();
        List<String> mapped = collect(b.filter(i -> i != 2).map(i -> "#" + i));
        // Both chains subscribe before any value; scan emits its seed 0 first, then 0+1, 1+2 and
        // 3+3.
        List<Integer> sums = collect(b.scan(0, (sum, i) -> sum + i));
        b.next(1);
        b.next(2);
        b.next(3);
        assertEquals(Arrays.asList("#1", "#3"), mapped);
        assertEquals(Arrays.asList(0, 1, 3, 6), sums);
    }

    @Test
    public void distinctUntilChangedComparesArraysByContent() {
        Broadcaster<Object> b = new Broadcaster<>();
        List<Object> got = collect(b.distinctUntilChanged());
        int[] first = {1, 2};
        Object[] nested = {new int[]{3}};
        // Trace: first is kept, an equal-content int array is dropped, {1,3} is kept, nested is
        // kept, an equal nested array is dropped by deep comparison, long[]{1,3} is kept as a
        // different array type, then "s" once, giving five values with the first instances kept.
        b.next(first);
        b.next(new int[]{1, 2});
        b.next(new int[]{1, 3});
        b.next(nested);
        b.next(new Object[]{new int[]{3}});
        b.next(new long[]{1, 3});
        b.next("s");
        b.next("s");
        assertEquals(5, got.size());
        assertSame(first, got.get(0));
        assertSame(nested, got.get(2));
        assertEquals("s", got.get(4));
    }

    @Test
    public void executeOnDeliversOnTheExecutor() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "mine"));
        try {
            assertEquals("mine", deliveringThread(new Broadcaster<>(1).executeOn(executor)).getName());
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void executeOnUIThreadDeliversOnTheEventThread() throws Exception {
        Thread t = deliveringThread(new Broadcaster<>(1).executeOnUIThread());
        final Thread[] eventThread = new Thread[1];
        // The event thread is captured by running on it and compared by identity.
        SwingUtilities.invokeAndWait(() -> eventThread[0] = Thread.currentThread());
        assertSame(eventThread[0], t);
    }

    @Test
    public void ioAndComputationMoveTheSubscriptionOffTheCaller() throws Exception {
        // Only asserts that delivery left the calling thread; which thread it lands on is not
        // checked.
        assertNotSame(Thread.currentThread(), deliveringThread(new Broadcaster<>(1).executeOnIOThread()));
        assertNotSame(Thread.currentThread(), deliveringThread(new Broadcaster<>(1).executeOnComputationThread()));
    }

    /**
     * Broadcaster(1) delivers 1 on subscribe, so the latch falls once that first value reaches
     * whichever thread delivers it, within five seconds.
     */
    private static Thread deliveringThread(Recipe<Integer> recipe) throws InterruptedException {
        final Thread[] thread = new Thread[1];
        final CountDownLatch delivered = new CountDownLatch(1);
        recipe.subscribe(i -> {
            thread[0] = Thread.currentThread();
            delivered.countDown();
        });
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        return thread[0];
    }

    @Test
    public void disposeStopsDeliveryAndForEachDeliversEach() {
        Broadcaster<Integer> b = new Broadcaster<>();
        List<Integer> got = new ArrayList<>();
        Subscription s = b.subscribe(got::add);
        List<Integer> each = new ArrayList<>();
        // This subscription is not disposed, so it goes on receiving 2 after the other one stops.
        b.forEach(each::add);
        b.next(1);
        s.dispose();
        b.next(2);
        assertEquals(Arrays.asList(1), got);
        assertEquals(Arrays.asList(1, 2), each);
    }

    @Test
    public void latestValueProviders() {
        Broadcaster<Integer> b = new Broadcaster<>();
        Provider<Integer> cached = b.lastProvider();
        Provider<Integer> latest = Broadcaster.latestProvider(b);
        // lastProvider hands back one cached instance per broadcaster; it reads null before any
        // value and the latest value after.
        assertSame(cached, b.lastProvider());
        assertNull(cached.get());
        b.next(4);
        b.next(5);
        assertEquals(Integer.valueOf(5), cached.get());
        assertEquals(Integer.valueOf(5), latest.get());
        assertEquals(Integer.valueOf(7), Broadcaster.latestProvider(new Broadcaster<>(7)).get());
    }

    @Test(timeout = 5000)
    public void lastBlocksUntilTheSourceCompletes() throws Exception {
        final Broadcaster<Integer> b = new Broadcaster<>(1);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Integer> last = executor.submit(b::last);
            // Polls until last() has subscribed, so next and completed below arrive while it waits
            // and isDone is checked on a blocked call.
            while (!b.asSubject().hasObservers()) {
                Thread.sleep(1);
            }
            b.next(2);
            assertFalse(last.isDone());
            b.completed();
            // last() returns the value current at completion, 2, not the first one replayed.
            assertEquals(Integer.valueOf(2), last.get(5, TimeUnit.SECONDS));
        } finally {
            executor.shutdown();
        }
        Broadcaster<Integer> empty = new Broadcaster<>();
        empty.completed();
        assertNull(empty.last());
    }

    @Test
    public void combineLatestWaitsForEverySourceThenCombinesInOrder() {
        Broadcaster<Integer> x = new Broadcaster<>();
        Broadcaster<String> y = new Broadcaster<>();
        // Nothing is combined until every source has a value; then each new value pairs with the
        // other source's latest: x's 2 with "a", then 3 with "a".
        List<String> pairs = collect(Recipe.combineLatest(x, y, (i, s) -> i + s));
        // The varargs form receives the latest values as an array in source order.
        List<String> all = collect(Recipe.<String>combineLatest(v -> Arrays.toString(v), x, y));
        x.next(1);
        x.next(2);
        assertTrue(pairs.isEmpty());
        assertTrue(all.isEmpty());
        y.next("a");
        x.next(3);
        assertEquals(Arrays.asList("2a", "3a"), pairs);
        assertEquals(Arrays.asList("[2, a]", "[3, a]"), all);
    }
}
