// Stand-in for the host IDE's TextFieldWithBrowseButton: a text field with a browse button.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    this(new JTextField());
  }

  public TextFieldWithBrowseButton(@NotNull JTextField field) {
    super(field, null);
  }

  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable Project project,
                                      @NotNull FileChooserDescriptor descriptor) {
    addBrowseFolderListener(title, description, project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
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
