// Stand-in for the host IDE's BrowserLauncher: there is no browser here, so it records the pages it was asked to open.
package com.intellij.ide.browsers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BrowserLauncher {
  private static final BrowserLauncher ourInstance = new BrowserLauncher();

  private final List<String> myBrowsedUrls = new CopyOnWriteArrayList<>();

  @NotNull
  public static BrowserLauncher getInstance() {
    return ourInstance;
  }

  public void browse(@NotNull String url, @Nullable WebBrowser browser) {
    myBrowsedUrls.add(url);
  }

  /** The host's part: the pages asked for so far, oldest first. */
  @NotNull
  public List<String> getBrowsedUrls() {
    return myBrowsedUrls;
  }
}
