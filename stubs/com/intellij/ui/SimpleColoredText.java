// Stand-in for the host IDE's SimpleColoredText: a text with its style.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

public class SimpleColoredText {
  private final String myText;
  private final SimpleTextAttributes myAttributes;

  public SimpleColoredText(@NotNull String text, @NotNull SimpleTextAttributes attributes) {
    myText = text;
    myAttributes = attributes;
  }

  @NotNull
  public SimpleTextAttributes getAttributes() {
    return myAttributes;
  }

  @Override
  public String toString() {
    return myText;
  }
}
