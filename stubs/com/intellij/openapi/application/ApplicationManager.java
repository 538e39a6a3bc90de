// Stand-in for the host IDE's ApplicationManager: hands out the one Application.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class ApplicationManager {
  private static final Application ourApplication = new Application();

  @NotNull
  public static Application getApplication() {
    return ourApplication;
  }
}
