// Stand-in for the host IDE's RawCommandLineEditor: a one-line field for command-line parameters, expandable in a dialog.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class RawCommandLineEditor extends JPanel {
  private final JTextField myTextField = new JTextField();
  private String myDialogCaption = "";

  public RawCommandLineEditor() {
    super(new BorderLayout(2, 0));
    add(myTextField, BorderLayout.CENTER);
    JButton expandButton = new JButton("...");
    expandButton.addActionListener(e -> editInDialog());
    add(expandButton, BorderLayout.EAST);
  }

  private void editInDialog() {
    JTextArea area = new JTextArea(getText(), 10, 40);
    int answer = JOptionPane.showConfirmDialog(this, new JScrollPane(area), myDialogCaption, JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.PLAIN_MESSAGE);
    if (answer == JOptionPane.OK_OPTION) {
      setText(area.getText().trim().replaceAll("\\s*\n\\s*", " "));
    }
  }

  @NotNull
  public String getText() {
    String text = myTextField.getText();
    return text == null ? "" : text;
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  public void setDialogCaption(String caption) {
    myDialogCaption = caption == null ? "" : caption;
  }
}
