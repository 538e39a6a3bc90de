// Stand-in for the host IDE's PathEnvironmentVariableUtil: finds an executable in the PATH folders.
package com.intellij.execution.configurations;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PathEnvironmentVariableUtil {
  @Nullable
  public static File findInPath(@NotNull String fileBaseName) {
    String path = Strings.nullToEmpty(System.getenv("PATH"));
    for (String dir : Splitter.on(File.pathSeparatorChar).omitEmptyStrings().split(path)) {
      File file = new File(dir, fileBaseName);
      if (file.isFile() && file.canExecute()) {
        return file;
      }
    }
    return null;
  }
}
