// Stand-in for the host IDE's WebBrowser: a browser known by its name.
package com.intellij.ide.browsers;

import org.jetbrains.annotations.NotNull;

public class WebBrowser {
  private final String myName;

  public WebBrowser(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WebBrowser && myName.equals(((WebBrowser)o).myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
