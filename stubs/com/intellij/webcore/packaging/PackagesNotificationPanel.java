// Stand-in for the host IDE's PackagesNotificationPanel: a label under the packages table that shows the last outcome,
// at most a few lines high and scrolling, so the table stays in view.
package com.intellij.webcore.packaging;

import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PackagesNotificationPanel {
  private static final int MAX_LINES = 5;
  private final JLabel myLabel = new JLabel();
  private final JScrollPane myScrollPane = new JScrollPane(myLabel) {
    @Override
    public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      int maxHeight = MAX_LINES * myLabel.getFontMetrics(myLabel.getFont()).getHeight();
      return new Dimension(size.width, Math.min(size.height, maxHeight));
    }

    /** A new message lays out the page again, so that the pane takes the message's height. */
    @Override
    public boolean isValidateRoot() {
      return false;
    }
  };

  public PackagesNotificationPanel(@Nullable Project project) {
    myScrollPane.setBorder(BorderFactory.createEmptyBorder());
  }

  @NotNull
  public JComponent getComponent() {
    return myScrollPane;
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
