// Stand-in for the host IDE's FormBuilder: a panel of labeled rows ("&" in a label marks its mnemonic).
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;

  @NotNull
  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  @NotNull
  public FormBuilder addLabeledComponent(@NotNull String labelText, @NotNull JComponent component) {
    int mnemonic = labelText.indexOf('&');
    JLabel label = new JLabel(mnemonic < 0 ? labelText : labelText.substring(0, mnemonic) + labelText.substring(mnemonic + 1));
    if (mnemonic >= 0 && mnemonic + 1 < labelText.length()) {
      label.setDisplayedMnemonic(labelText.charAt(mnemonic + 1));
    }
    label.setLabelFor(component);
    Insets insets = new Insets(2, 4, 2, 4);
    myPanel.add(label, new GridBagConstraints(0, myRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    myPanel.add(component, new GridBagConstraints(1, myRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    return this;
  }

  @NotNull
  public JPanel getPanel() {
    return myPanel;
  }
}
