// Stand-in for the host IDE's AnAction: a menu action; update sets its presentation, actionPerformed runs it.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnAction {
  /** The text, description and icon are for the host's menus, which the stand-in has none of. */
  public AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e);

  public void update(@NotNull AnActionEvent e) {
  }
}
