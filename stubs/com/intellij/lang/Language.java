// Stand-in for the host IDE's Language: a language known by its id.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Language {
  private final String myID;

  protected Language(@NotNull String id) {
    myID = id;
  }

  @NotNull
  public String getID() {
    return myID;
  }

  /** The language this one is a dialect of, or null. */
  @Nullable
  public Language getBaseLanguage() {
    return null;
  }
}
