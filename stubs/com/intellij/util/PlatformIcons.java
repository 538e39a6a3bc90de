// Stand-in for the host IDE's PlatformIcons: no art ships here, each icon is a blank 16x16 image.
package com.intellij.util;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface PlatformIcons {
  Icon METHOD_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  Icon FIELD_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
