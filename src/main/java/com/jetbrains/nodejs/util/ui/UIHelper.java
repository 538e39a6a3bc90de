package com.jetbrains.nodejs.util.ui;

import com.intellij.openapi.util.Pair;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class UIHelper {

  private UIHelper() {
  }

  /**
   * Creates a panel of "title: component" lines; titles are left-aligned in the first column, components stretch horizontally.
   *
   * @param horizontalGap gap between a title and its component
   * @param verticalGap   gap between lines
   */
  @NotNull
  public static JPanel createTitledLinePanel(@NotNull List<? extends Pair<String, ? extends Component>> titledLines,
                                             int horizontalGap,
                                             int verticalGap) {
    JPanel panel = new JPanel(new GridBagLayout());
    int row = 0;
    for (Pair<String, ? extends Component> titledLine : titledLines) {
      int top = row == 0 ? 0 : verticalGap;
      JLabel label = new JLabel(titledLine.first);
      label.setLabelFor(titledLine.second);
      panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(top, 0, 0, 0), 0, 0));
      panel.add(titledLine.second, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                          GridBagConstraints.HORIZONTAL,
                                                          new Insets(top, horizontalGap, 0, 0), 0, 0));
      row++;
    }
    return panel;
  }
}
