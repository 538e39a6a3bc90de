// Stand-in for the host IDE's IdeBorderFactory: titled borders as plain Swing titled separators.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

public class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  @NotNull
  public static TitledBorder createTitledBorder(String title) {
    return createTitledBorder(title, true);
  }

  @NotNull
  public static TitledBorder createTitledBorder(String title, boolean hasIndent) {
    // A fixed light gray top line replaces the host's themed separator.
    Border line = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY);
    if (hasIndent) {
      line = BorderFactory.createCompoundBorder(line, BorderFactory.createEmptyBorder(0, 10, 0, 0));
    }
    return BorderFactory.createTitledBorder(line, title);
  }
}
