package com.jetbrains.nodejs.boilerplate.express;

import com.jetbrains.nodejs.util.ui.WithDisplayName;

import org.jetbrains.annotations.NotNull;

/**
 * A stylesheet engine an express generator can set the app up with.
 */
public enum ExpressStylesheetEngine implements WithDisplayName {
  PLAIN_CSS("Plain CSS"), STYLUS("Stylus"), LESS("LESS");

  private final String myDisplayName;

  ExpressStylesheetEngine(@NotNull String displayName) {
    myDisplayName = displayName;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return myDisplayName;
  }
}
