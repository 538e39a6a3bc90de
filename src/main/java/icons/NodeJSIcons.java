package icons;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's icons. No art ships with it: each is a blank 16x16 placeholder.
 */
public class NodeJSIcons {
  public static final Icon Nodejs = placeholder();
  public static final Icon Mocha = placeholder();
  public static final Icon Nodejs_remote_debug = placeholder();
  public static final Icon Node_module = placeholder();

  @NotNull
  private static Icon placeholder() {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }
}
