// Stand-in for the host IDE's Messages: error dialogs as plain option panes; logged instead when no display exists.
package com.intellij.openapi.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nullable;

public class Messages {
  private static final Logger LOG = Logger.getInstance(Messages.class);

  private Messages() {
  }

  public static void showErrorDialog(@Nullable Project project, String message, String title) {
    if (GraphicsEnvironment.isHeadless()) {
      LOG.warn(title + ": " + message);
      return;
    }
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
  }
}
