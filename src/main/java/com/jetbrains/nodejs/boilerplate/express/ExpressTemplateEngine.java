package com.jetbrains.nodejs.boilerplate.express;

import com.jetbrains.nodejs.util.ui.WithDisplayName;

import org.jetbrains.annotations.NotNull;

/**
 * A template (view) engine an express generator can set the app up with.
 */
public enum ExpressTemplateEngine implements WithDisplayName {
  JADE("Jade"), EJS("EJS"), JSHTML("JSHTML"), HOGAN("Hogan.js");

  private final String myDisplayName;

  ExpressTemplateEngine(@NotNull String displayName) {
    myDisplayName = displayName;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return myDisplayName;
  }
}
