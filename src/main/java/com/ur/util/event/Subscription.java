package com.ur.util.event;

/**
 * A handle on an active subscription. dispose() ends it.
 */
public interface Subscription {
    /**
     * Stands for "no subscription"; its dispose() does nothing, and callers compare against it by
     * identity.
     */
    Subscription NULL = new Subscription() {
        public void dispose() {
        }
    };

    void dispose();
}
