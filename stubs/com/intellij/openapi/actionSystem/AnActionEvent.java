// Stand-in for the host IDE's AnActionEvent: an action's invocation: its data context and presentation.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;

  public AnActionEvent(@NotNull DataContext dataContext, @NotNull Presentation presentation) {
    myDataContext = dataContext;
    myPresentation = presentation;
  }

  @NotNull
  public DataContext getDataContext() {
    return myDataContext;
  }

  @NotNull
  public Presentation getPresentation() {
    return myPresentation;
  }
}
