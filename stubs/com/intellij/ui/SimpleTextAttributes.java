// Stand-in for the host IDE's SimpleTextAttributes: the style of a text fragment (plain or bold).
package com.intellij.ui;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = 0;
  public static final int STYLE_BOLD = 1;
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD);

  private final int myStyle;

  private SimpleTextAttributes(int style) {
    myStyle = style;
  }

  public int getStyle() {
    return myStyle;
  }
}
