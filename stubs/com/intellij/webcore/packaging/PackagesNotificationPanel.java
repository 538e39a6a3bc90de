// Stand-in for the host IDE's PackagesNotificationPanel: a label under the packages table that shows the last outcome.
package com.intellij.webcore.packaging;

import com.intellij.openapi.project.Project;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PackagesNotificationPanel {
  private final JLabel myLabel = new JLabel();

  public PackagesNotificationPanel(@Nullable Project project) {
  }

  @NotNull
  public JComponent getComponent() {
    return myLabel;
  }

  public void showSuccess(@NotNull String text) {
    myLabel.setForeground(new Color(0, 128, 0));
    myLabel.setText(text);
  }

  public void showError(@NotNull String text) {
    myLabel.setForeground(Color.RED);
    myLabel.setText("<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
  }
}
