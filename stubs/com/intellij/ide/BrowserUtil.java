// Stand-in for the host IDE's BrowserUtil: opens a page through the BrowserLauncher (which here records it).
package com.intellij.ide;

import com.intellij.ide.browsers.BrowserLauncher;

import org.jetbrains.annotations.NotNull;

public class BrowserUtil {
  private BrowserUtil() {
  }

  public static void launchBrowser(@NotNull String url) {
    BrowserLauncher.getInstance().browse(url, null);
  }
}
