// Stand-in for the host IDE's UIUtil: the warning icon, taken from the look and feel.
package com.intellij.util.ui;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.Nullable;

public class UIUtil {
  private UIUtil() {
  }

  @Nullable
  public static Icon getBalloonWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  @Nullable
  public static Icon getBalloonInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }
}
