// Stand-in for the host IDE's UIUtil: balloon icons, taken from the look and feel; running on the Swing event thread.
package com.intellij.util.ui;

import java.awt.EventQueue;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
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

  /** Runs it now on the Swing event thread, else later there. */
  public static void invokeLaterIfNeeded(@NotNull Runnable runnable) {
    if (EventQueue.isDispatchThread()) {
      runnable.run();
    }
    else {
      EventQueue.invokeLater(runnable);
    }
  }
}
