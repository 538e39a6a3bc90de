// Stand-in for the host IDE's PathManager: system and config folders from idea.system.path and idea.config.path.
package com.intellij.openapi.application;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class PathManager {
  @NotNull
  public static String getSystemPath() {
    return getPath("idea.system.path", "system");
  }

  @NotNull
  public static String getConfigPath() {
    return getPath("idea.config.path", "config");
  }

  @NotNull
  private static String getPath(@NotNull String property, @NotNull String defaultName) {
    String path = System.getProperty(property);
    if (path == null) {
      // Unlike the platform's product-specific default, this stub falls back under the user's
      // home.
      path = new File(new File(System.getProperty("user.home"), ".nodejs-plugin-host"), defaultName).getPath();
    }
    new File(path).mkdirs();
    return path;
  }
}
