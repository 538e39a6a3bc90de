// Stand-in for the host IDE's BrowserLauncher: there is no browser here, so opening a page does nothing.
package com.intellij.ide.browsers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BrowserLauncher {
  private static final BrowserLauncher ourInstance = new BrowserLauncher();

  @NotNull
  public static BrowserLauncher getInstance() {
    return ourInstance;
  }

  public void browse(@NotNull String url, @Nullable WebBrowser browser) {
  }
}
