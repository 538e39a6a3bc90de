// Stand-in for the host IDE's UIUtil: balloon icons, taken from the look and feel; running on the Swing event thread;
// enabling a tree of components.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Container;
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

  public static void setEnabled(@NotNull Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        setEnabled(child, enabled, true);
      }
    }
  }
}
