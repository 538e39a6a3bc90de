// Stand-in for the host IDE's SystemInfo: facts about the running OS.
package com.intellij.openapi.util;

public class SystemInfo {
  public static final boolean isWindows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

  private SystemInfo() {
  }
}
