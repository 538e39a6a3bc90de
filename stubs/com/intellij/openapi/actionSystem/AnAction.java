// Stand-in for the host IDE's AnAction: a menu action; update sets its presentation, actionPerformed runs it.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnAction {
  private final Presentation myTemplatePresentation = new Presentation();

  /** The description is for the host's menus, which the stand-in has none of; a button shows the text and icon. */
  public AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    myTemplatePresentation.myText = text;
    myTemplatePresentation.myIcon = icon;
  }

  public abstract void actionPerformed(@NotNull AnActionEvent e);

  public void update(@NotNull AnActionEvent e) {
  }

  @NotNull
  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }
}
