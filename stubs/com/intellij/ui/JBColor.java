// Stand-in for the host IDE's JBColor: a color with a dark-theme twin; the stand-in has one theme, so the regular color.
package com.intellij.ui;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class JBColor extends Color {
  public static final JBColor RED = new JBColor(Color.RED, new Color(255, 100, 100));

  public JBColor(@NotNull Color regular, @NotNull Color dark) {
    super(regular.getRGB(), true);
  }
}
