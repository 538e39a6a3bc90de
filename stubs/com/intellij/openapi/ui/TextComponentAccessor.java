// Stand-in for the host IDE's TextComponentAccessor: reads and writes the text of a field a browse button fills.
package com.intellij.openapi.ui;

import com.intellij.ui.TextFieldWithHistory;

import java.awt.Component;

import javax.swing.JTextField;

public interface TextComponentAccessor<T extends Component> {
  TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<JTextField>() {
    @Override
    public String getText(JTextField component) {
      return component.getText();
    }

    @Override
    public void setText(JTextField component, String text) {
      component.setText(text);
    }
  };

  TextComponentAccessor<TextFieldWithHistory> TEXT_FIELD_WITH_HISTORY_WHOLE_TEXT = new TextComponentAccessor<TextFieldWithHistory>() {
    @Override
    public String getText(TextFieldWithHistory component) {
      return component.getText();
    }

    @Override
    public void setText(TextFieldWithHistory component, String text) {
      component.setText(text);
    }
  };

  String getText(T component);

  void setText(T component, String text);
}
