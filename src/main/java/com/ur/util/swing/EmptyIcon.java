/*
 * An Icon that reports the width and height given to its constructor, unchecked, and draws
 * nothing, so it only takes up space.
 */
package com.ur.util.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon of a given size that paints nothing.
 */
public class EmptyIcon implements Icon
{
  private final int width;
  private final int height;

  public EmptyIcon( int width, int height )
  {
    this.width	= width;
    this.height	= height;
  }

  public int getIconWidth()
  {
    return width;
  }

  public int getIconHeight()
  {
    return height;
  }

  public void paintIcon( Component c, Graphics g, int x, int y )
  {
  }
}
