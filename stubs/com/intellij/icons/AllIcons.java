// Stand-in for the host IDE's AllIcons: the refresh icon, drawn as a circular arrow.
package com.intellij.icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AllIcons {
  public static class Actions {
    public static final Icon Refresh = refresh();

    /**
     * Draws the 16-by-16 icon in code; the host loads it from an image file.
     */
    private static Icon refresh() {
      BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(new Color(0x389FD6));
      g.setStroke(new BasicStroke(2f));
      g.drawArc(3, 3, 10, 10, 90, 270);
      g.fillPolygon(new int[]{7, 12, 7}, new int[]{0, 3, 6}, 3);
      g.dispose();
      return new ImageIcon(image);
    }
  }
}
