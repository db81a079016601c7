/*
 * Exercises the library in four independent sections run in order: a filter, map and scan chain on
 * a Broadcaster; a RecipeHelper registration with its consumer; a ReferenceHandlingStrategyImpl
 * subclass keyed by lower-case names reporting to one owner; and two coloured icons painted into
 * an image printed as letters.
 */
package com.ur.example;

import com.ur.lang.react.BiFunction;
import com.ur.lang.react.Broadcaster;
import com.ur.lang.react.Consumer;
import com.ur.lang.react.Function;
import com.ur.lang.react.RecipeHelper;
import com.ur.reference.Reference;
import com.ur.reference.ReferenceHandlingStrategyImpl;
import com.ur.reference.ReferenceOwner;
import com.ur.util.Predicate;
import com.ur.util.swing.TwoIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.Icon;

/**
 * Uses each part of the library as a caller would and prints what it computed.
 */
public class Example {

    public static void main(String[] args) {
        // Recipe and Broadcaster: squares of the odd inputs, summed as they come.
        Broadcaster<Integer> input = new Broadcaster<>();
        // The chain is subscribed before any input, so the odd inputs 1, 3 and 5 square to 1, 9
        // and 25.
        input.filter(new Predicate<Integer>() {
            public boolean test(Integer i) {
                return i % 2 == 1;
            }
        }).map(new Function<Integer, Integer>() {
            public Integer call(Integer i) {
                return i * i;
            }
        }).scan(0, new BiFunction<Integer, Integer, Integer>() {
            public Integer apply(Integer sum, Integer i) {
                return sum + i;
            }
        }).subscribe(new Consumer<Integer>() {
            public void accept(Integer sum) {
                System.out.println("running sum of odd squares: " + sum);
            }
        });
        // RecipeTest expects scan to emit its seed first, so the printed sums are 0, 1, 10 and 35.
        for (int i = 1; i <= 5; i++) {
            input.next(i);
        }

        // RecipeHelper: a recipe registered by class with its consumer.
        RecipeHelper helper = new RecipeHelper();
        Broadcaster<String> names = new Broadcaster<>("first");
        helper.add(String.class, names, new Consumer<String>() {
            public void accept(String s) {
                System.out.println("helper consumer got: " + s);
            }
        });
        // The consumer prints "first" now and "second" on the next call; the class then counts as
        // subscribed because a consumer was given.
        helper.subscribe(String.class);
        names.next("second");
        System.out.println("helper last value: " + helper.lastProviderValue(String.class)
                + ", subscribed: " + helper.isSubscribed(String.class));

        // ReferenceHandlingStrategyImpl: references to names, keyed by their lower case.
        ReferenceHandlingStrategyImpl<String, String, Ref> strategy =
                new ReferenceHandlingStrategyImpl<String, String, Ref>() {
            protected Ref createReference(String key) {
                return new Ref(key);
            }

            // Lower-casing makes "Alice" and "alice" one key, so the lookups below meet on one
            // stored reference.
            protected String getKeyFor(String target) {
                return target.toLowerCase();
            }

            protected void referenceAdded(Ref reference) {
                System.out.println("reference added: " + reference.getKey());
            }
        };
        ReferenceOwner owner = new ReferenceOwner() {
            public void referenceStateChanged(Reference reference) {
                System.out.println("owner told of change: " + reference.getKey());
            }

            public void substituteReference(Reference oldReference, Reference newReference) {
                System.out.println("owner told to substitute " + oldReference.getKey() + " -> " + newReference.getKey());
            }
        };
        Ref alice = strategy.getReferenceTo("Alice");
        // Ref keeps its key as given, so "bob" already matches the strategy's lower-case keys.
        strategy.setOwnedReferences(owner, Arrays.asList(alice, new Ref("bob")));
        // Replaces the owner's whole set: "bob" is no longer held, and a different instance
        // arrives for the existing key "alice".
        strategy.setOwnedReferences(owner, Arrays.asList(new Ref("alice")));
        // Reports the reference now stored for "alice" as changed, which reaches that key's owners
        // through referenceStateChanged.
        strategy.referenceChange(strategy.getReference("alice"));

        // TwoIcons: a red 4x4 and a blue 6x2 icon side by side.
        TwoIcons icons = new TwoIcons();
        icons.setLeftIcon(new Square(Color.RED, 4, 4));
        icons.setRightIcon(new Square(Color.BLUE, 6, 2));
        // The image takes the pair's reported size, so the grid below prints one letter per pixel
        // of it.
        BufferedImage image = new BufferedImage(icons.getIconWidth(), icons.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // The component is null; Square never reads it.
        icons.paintIcon(null, g, 0, 0);
        g.dispose();
        System.out.println("two icons: " + icons.getIconWidth() + "x" + icons.getIconHeight());
        for (int y = 0; y < image.getHeight(); y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < image.getWidth(); x++) {
                // Drops the top byte so only the red, green and blue bits are compared.
                int rgb = image.getRGB(x, y) & 0xFFFFFF;
                // Pure red prints R, pure blue B, and anything else, including the black
                // background, a dot.
                row.append(rgb == 0xFF0000 ? 'R' : rgb == 0x0000FF ? 'B' : '.');
            }
            System.out.println("  " + row);
        }
    }

    static class Ref implements Reference<String, String> {
        private final String key;

        Ref(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Fills its whole rectangle with one colour, so each pixel it covers reads exactly red or
     * blue.
     */
    static class Square implements Icon {
        private final Color color;
        private final int width;
        private final int height;

        Square(Color color, int width, int height) {
            this.color = color;
            this.width = width;
            this.height = height;
        }

        public int getIconWidth() {
            return width;
        }

        public int getIconHeight() {
            return height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }
}
