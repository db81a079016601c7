/*
 * Checks where TwoIcons places its two icons and how its size follows them, using stub icons that
 * log their name and paint position.
 */
package com.ur.util.swing;

import org.junit.Test;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import static org.junit.Assert.*;

public class TwoIconsTest {
    private final List<String> painted = new ArrayList<>();

    private Icon icon(final String name, final int width, final int height) {
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                painted.add(name + " " + x + "," + y);
            }

            public int getIconWidth() {
                return width;
            }

            public int getIconHeight() {
                return height;
            }
        };
    }

    /**
     * Paints at 100,200, so logged positions are that origin plus the offsets TwoIcons computes.
     */
    private void paint(Icon icon) {
        Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        icon.paintIcon(null, g, 100, 200);
        g.dispose();
    }

    @Test
    public void paintsCentredOnTheQuarterPoints() {
        paint(new TwoIcons(icon("left", 16, 4), icon("right", 16, 10), 40, 10));
        // In a 40x10 area the 16-wide icons centre on x 10 and 30, giving 2 and 22; heights 4 and
        // 10 centre to y offsets 3 and 0.
        assertEquals(Arrays.asList("left 102,203", "right 122,200"), painted);
    }

    @Test
    public void settingAnIconResizesAndNullCountsAsEmpty() {
        TwoIcons icons = new TwoIcons(null, null, 40, 10);
        paint(icons);
        icons.setLeftIcon(icon("left", 6, 4));
        assertEquals(6, icons.getIconWidth());
        assertEquals(4, icons.getIconHeight());
        icons.setRightIcon(icon("right", 10, 8));
        assertEquals(16, icons.getIconWidth());
        assertEquals(8, icons.getIconHeight());
        paint(icons);
        icons.setLeftIcon(null);
        assertEquals(10, icons.getIconWidth());
        assertEquals(8, icons.getIconHeight());
        // The first paint with both icons null logs nothing; at 16x8 the 6x4 left icon sits at 0,2
        // and the 10-wide right icon starts at 6.
        assertEquals(Arrays.asList("left 100,202", "right 106,200"), painted);
    }
}
