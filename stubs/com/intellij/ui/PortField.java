// Stand-in for the host IDE's PortField: a text field for a port number; reading text that is no number fails.
package com.intellij.ui;

import javax.swing.JTextField;

public class PortField extends JTextField {
  public PortField(int value) {
    super(String.valueOf(value), 6);
  }

  public void setNumber(int value) {
    setText(String.valueOf(value));
  }

  /** @throws NumberFormatException when the text is no number */
  public int getNumber() {
    return Integer.parseInt(getText().trim());
  }
}
