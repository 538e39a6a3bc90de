// Stand-in for the host IDE's TextFieldWithHistory: an editable combo box whose list is the history of entered texts.
package com.intellij.ui;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class TextFieldWithHistory extends JComboBox<String> {
  private final DefaultComboBoxModel<String> myModel;

  public TextFieldWithHistory() {
    this(new DefaultComboBoxModel<>());
  }

  private TextFieldWithHistory(@NotNull DefaultComboBoxModel<String> model) {
    super(model);
    myModel = model;
    setEditable(true);
  }

  @NotNull
  public JTextField getTextEditor() {
    return (JTextField)getEditor().getEditorComponent();
  }

  public String getText() {
    return getTextEditor().getText();
  }

  public void setText(String text) {
    getTextEditor().setText(text);
  }

  public void setHistory(@NotNull List<String> history) {
    String text = getText();
    myModel.removeAllElements();
    for (String item : history) {
      myModel.addElement(item);
    }
    setText(text);
  }

  /** The callers pass -1 (no limit), and this history has no limit. */
  public void setHistorySize(int historySize) {
  }

  public void addCurrentTextToHistory() {
    String text = getText();
    if (text == null || text.isEmpty()) {
      return;
    }
    myModel.removeElement(text);
    myModel.insertElementAt(text, 0);
    setText(text);
  }
}
