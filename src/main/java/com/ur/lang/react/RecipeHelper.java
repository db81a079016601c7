/*
 * Keeps at most one Recipe per Class key, each with an optional Consumer, the Recipe's last-value
 * Provider and the current Subscription. Callers register with add, then call subscribe or
 * subscribeOnUIThread to start the Consumer. unsubscribe and subscribed dispose or replace the
 * stored Subscription.
 */
package com.ur.lang.react;

import com.ur.util.event.Subscription;
import com.ur.util.logging.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

public class RecipeHelper {

    private static class Helper<X> {
        public final Class<X> c;
        public final Recipe<X> recipe;
        public Consumer<X> consumer;
        /**
         * Subscription.NULL marks a helper with no live subscription; isSubscribed checks for it
         * by identity.
         */
        public Subscription subscription = Subscription.NULL;
        public Provider<X> provider;

        public Helper(Class<X> c, Recipe<X> recipe) {
            this.c = c;
            this.recipe = recipe;
            // Calling lastProvider at construction starts caching values from the moment the
            // recipe is added.
            provider = recipe.lastProvider();
        }

        public Helper(Class<X> c, Recipe<X> recipe, Consumer<X> consumer) {
            this(c, recipe);
            this.consumer = consumer;
        }
    }

    private Map<Class, Helper> map = new HashMap<>();

    public <X> void add(Class<X> c, Recipe<X> recipe) {
        if (map.containsKey(c)) {
            throw new IllegalStateException("Class " + c + " is already added");
        }

        map.put(c, new Helper<>(c, recipe));
    }

    public <X> void add(Class<X> c,  Recipe<X> recipe, Consumer<X> consumer) {
        if (map.containsKey(c)) {
            throw new IllegalStateException("Class " + c + " is already added");
        }

        map.put(c, new Helper<>(c, recipe, consumer));
    }

    public void remove(Class c) {
        if (isSubscribed(c)) {
            // Removal only warns; the stored subscription is not disposed.
            Log.warning("Class " + c + " has a subscription. This might need to be disposed");
        }

        map.remove(c);
    }

    public <X> Recipe<X> getRecipe(Class<X> c) {
        return map.containsKey(c) ? map.get(c).recipe : null;
    }

    public <X> X lastProviderValue(Class<X> c) {
        // The class must have been added; an unknown key yields a null helper here.
        return (X) map.get(c).provider.get();
    }

    public  void subscribed(Class c, Subscription subscription) {
        if (map.containsKey(c)) {
            // The previous subscription is disposed before the new one replaces it; unknown
            // classes are ignored.
            map.get(c).subscription.dispose();
            map.get(c).subscription = subscription;
        }
    }

    public boolean isSubscribed(Class c) {
        return map.containsKey(c) && map.get(c).subscription != Subscription.NULL;
    }

    public void unsubscribe(Class c) {
        if (map.containsKey(c)) {
            map.get(c).subscription.dispose();
            map.get(c).subscription = Subscription.NULL;
        }
    }

    public void subscribe(Class c) {
        Helper h = map.get(c);
        // The class must have been added, and nothing happens if it has no Consumer; otherwise any
        // earlier subscription is disposed first, so only one stays live.
        if (h.consumer != null) {
            unsubscribe(c);
            h.subscription = h.recipe.subscribe(h.consumer);
        }
    }

    public void subscribeOnUIThread(Class c) {
        Helper h = map.get(c);
        if (h.consumer != null) {
            unsubscribe(c);
            h.subscription = h.recipe.executeOnUIThread().subscribe(h.consumer);
        }
    }
}
