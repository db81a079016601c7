package com.ur.util.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class TwoIcons implements Icon
{
  private static final Icon NULL_ICON = new EmptyIcon( 0, 0 );

  private Icon leftIcon;
  private Icon rightIcon;
  private int width;
  private int height;
	
  public TwoIcons() { this( NULL_ICON, NULL_ICON, 0, 0 ); }
	
  public TwoIcons( Icon leftIcon, Icon rightIcon, int width, int height )
  {
    this.leftIcon	= handleNullIcon( leftIcon );
    this.rightIcon	= handleNullIcon( rightIcon );
    this.width		= width;
    this.height		= height;
  }
	
  /**
   * Helper method for treating null icon references as the Null Icon.
   * Removes the need to have null checks everywhere. Return the NULL
   * icon in case of a null reference.
   */
  private Icon handleNullIcon( Icon icon )
  {
    return (null == icon) ? NULL_ICON : icon;
  }
	
  public int getIconWidth()
  {
    return width;
  }

  public int getIconHeight()
  {
    return height;
  }
	
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    // The width the icons leave free goes a quarter before, a half between and a quarter after them,
    // so icons of one width are centred on the quarter points; e.g. width 40 and icon widths 16 give
    // (40 - 32)/4 = 2. The int cast truncates toward zero.
    float leftX = (getIconWidth() - leftIcon.getIconWidth() - rightIcon.getIconWidth())/4f;
    float leftY = getIconHeight()/2f - leftIcon.getIconHeight()/2f; 
    leftIcon.paintIcon( c, g, x + (int) leftX, y + (int) leftY );
		
    // Right icon ends as far from the right edge: 40 - 16 - 2 = 22 for the same sizes.
    float rightX = getIconWidth() - rightIcon.getIconWidth() - leftX;
    float rightY = getIconHeight()/2f - rightIcon.getIconHeight()/2f; 
    rightIcon.paintIcon( c, g, x + (int) rightX, y + (int) rightY );
  }
		
  public void setLeftIcon( Icon icon )
  {
    this.leftIcon = handleNullIcon( icon );
    // Overwrites any size given to the constructor with the summed widths and the larger height.
    calculateDimension();
  }
		
  public void setRightIcon( Icon icon )
  {
    this.rightIcon = handleNullIcon( icon );
    calculateDimension();
  }
		
  private void calculateDimension()
  {
    this.width	= rightIcon.getIconWidth() + leftIcon.getIconWidth();
    this.height	= Math.max( rightIcon.getIconHeight(), leftIcon.getIconHeight() );
  }
}
