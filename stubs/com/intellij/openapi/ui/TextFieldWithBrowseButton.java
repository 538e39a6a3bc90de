// Stand-in for the host IDE's TextFieldWithBrowseButton: a text field with a browse button.
package com.intellij.openapi.ui;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    this(new JTextField());
  }

  public TextFieldWithBrowseButton(@NotNull JTextField field) {
    super(field, null);
  }

  @NotNull
  public JTextField getTextField() {
    return getChildComponent();
  }

  @NotNull
  public String getText() {
    String text = getTextField().getText();
    return text == null ? "" : text;
  }

  public void setText(String text) {
    getTextField().setText(text);
  }
}
