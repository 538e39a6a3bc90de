// Stand-in for the host IDE's ListCellRendererWrapper: the default list renderer showing the text customize() sets.
package com.intellij.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class ListCellRendererWrapper<T> implements ListCellRenderer<T> {
  private final DefaultListCellRenderer myDefaultRenderer = new DefaultListCellRenderer();
  private String myText;

  public abstract void customize(JList list, T value, int index, boolean selected, boolean hasFocus);

  public final void setText(String text) {
    myText = text;
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    myText = null;
    customize(list, value, index, selected, hasFocus);
    // Only customize's text reaches the cell; the host's wrapper also applies icons and colors.
    return myDefaultRenderer.getListCellRendererComponent(list, myText != null ? myText : value, index, selected, hasFocus);
  }
}
