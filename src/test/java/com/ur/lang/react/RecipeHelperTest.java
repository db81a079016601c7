/*
 * Checks RecipeHelper, which registers one recipe per class with an optional consumer and tracks
 * the subscription feeding it. Each test gets a fresh helper and a Broadcaster holding "a", and
 * reads results from the consumer's list, disposal records or captured log warnings.
 */
package com.ur.lang.react;

import com.ur.util.logging.Log;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

public class RecipeHelperTest {
    /**
     * JUnit creates a new instance per test method, so these fields start fresh in every test.
     */
    private final RecipeHelper helper = new RecipeHelper();
    private final Broadcaster<String> recipe = new Broadcaster<>("a");
    private final List<String> got = new ArrayList<>();

    @Test
    public void addRegistersOncePerClass() {
        helper.add(String.class, recipe);
        assertSame(recipe, helper.getRecipe(String.class));
        assertNull(helper.getRecipe(Integer.class));
        assertEquals("a", helper.lastProviderValue(String.class));
        recipe.next("b");
        assertEquals("b", helper.lastProviderValue(String.class));
        // Even with a different recipe and a consumer, a second registration of String must throw.
        try {
            helper.add(String.class, new Broadcaster<String>(), got::add);
            fail("a second add of a class must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void subscribeDeliversToTheConsumerUntilUnsubscribe() {
        helper.add(String.class, recipe, got::add);
        assertFalse(helper.isSubscribed(String.class));
        helper.subscribe(String.class);
        // A second subscribe re-delivers the current value, giving the consumer "a" twice before
        // "b"; one unsubscribe still ends delivery, so "c" is not seen.
        helper.subscribe(String.class);
        assertTrue(helper.isSubscribed(String.class));
        recipe.next("b");
        helper.unsubscribe(String.class);
        recipe.next("c");
        assertFalse(helper.isSubscribed(String.class));
        assertEquals(Arrays.asList("a", "a", "b"), got);
    }

    @Test
    public void subscribeWithoutConsumerDoesNothing() {
        // Without a consumer there is nothing to deliver to, so subscribe leaves the class
        // unsubscribed.
        helper.add(String.class, recipe);
        helper.subscribe(String.class);
        assertFalse(helper.isSubscribed(String.class));
    }

    @Test
    public void subscribeOnUIThreadDeliversOnTheEventThread() throws Exception {
        final CountDownLatch delivered = new CountDownLatch(1);
        // A one-element array lets the lambda record a result across threads; the latch makes the
        // test wait for the asynchronous delivery.
        final boolean[] onEventThread = new boolean[1];
        helper.add(String.class, recipe, s -> {
            onEventThread[0] = SwingUtilities.isEventDispatchThread();
            delivered.countDown();
        });
        helper.subscribeOnUIThread(String.class);
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertTrue(onEventThread[0]);
        assertTrue(helper.isSubscribed(String.class));
    }

    @Test
    public void subscribedDisposesTheOneBefore() {
        helper.add(String.class, recipe);
        final List<String> disposed = new ArrayList<>();
        helper.subscribed(String.class, () -> disposed.add("first"));
        helper.subscribed(String.class, () -> disposed.add("second"));
        // A subscription handed in for an unregistered class is never disposed, neither now nor
        // later, so "unknown" never appears.
        helper.subscribed(Integer.class, () -> disposed.add("unknown"));
        assertEquals(Arrays.asList("first"), disposed);
        helper.unsubscribe(String.class);
        assertEquals(Arrays.asList("first", "second"), disposed);
    }

    @Test
    public void removeWarnsWhileSubscribed() {
        final List<String> warnings = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler goes on the shared Log logger and is removed in finally so it does not
        // collect warnings from other tests.
        Logger logger = Logger.getLogger(Log.class.getName());
        logger.addHandler(handler);
        try {
            helper.add(String.class, recipe, got::add);
            helper.add(Integer.class, new Broadcaster<Integer>());
            helper.subscribe(String.class);
            // Removing a class with no subscription is silent; removing the subscribed one warns
            // exactly once and drops both registration and subscription.
            helper.remove(Integer.class);
            assertTrue(warnings.isEmpty());
            helper.remove(String.class);
            assertEquals(1, warnings.size());
            assertNull(helper.getRecipe(String.class));
            assertFalse(helper.isSubscribed(String.class));
        } finally {
            logger.removeHandler(handler);
        }
    }
}
