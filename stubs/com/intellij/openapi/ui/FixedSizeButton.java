// Stand-in for the host IDE's FixedSizeButton: a square button, as high as a text field, beside a field.
package com.intellij.openapi.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTextField;

public class FixedSizeButton extends JButton {
  public FixedSizeButton() {
    setMargin(new Insets(0, 0, 0, 0));
  }

  @Override
  public Dimension getPreferredSize() {
    int size = new JTextField().getPreferredSize().height;
    return new Dimension(size, size);
  }
}
