// Stand-in for the host IDE's NodeSettings: the Node.js interpreter path and the npm found next to it or on PATH.
package com.intellij.javascript.nodejs;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeSettings {
  private static final String NPM_BASE_NAME = SystemInfo.isWindows ? "npm.cmd" : "npm";

  private final String myInterpreterPath;
  private volatile File myGlobalNodeModulesDir;

  public NodeSettings(@NotNull String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  @NotNull
  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  /**
   * npm beside the interpreter (bin/npm, or the npm package of that installation), else npm on PATH.
   */
  @Nullable
  public String getGuessedNpmExePath() {
    File nodeDir = new File(myInterpreterPath).getAbsoluteFile().getParentFile();
    if (nodeDir != null && !myInterpreterPath.isEmpty()) {
      File npm = new File(nodeDir, NPM_BASE_NAME);
      if (npm.isFile()) {
        return npm.getAbsolutePath();
      }
      File prefix = SystemInfo.isWindows ? nodeDir : nodeDir.getParentFile();
      if (prefix != null) {
        String lib = SystemInfo.isWindows ? "" : "lib" + File.separator;
        File npmCli = new File(prefix, lib + "node_modules" + File.separator + "npm" + File.separator + "bin" + File.separator + "npm-cli.js");
        if (npmCli.isFile()) {
          return npmCli.getAbsolutePath();
        }
      }
    }
    File onPath = PathEnvironmentVariableUtil.findInPath(NPM_BASE_NAME);
    return onPath != null ? onPath.getAbsolutePath() : null;
  }

  /** Finds where npm puts global packages for this interpreter: $PREFIX/lib/node_modules (Windows: beside node.exe). */
  public void initGlobalNodeModulesDir() {
    File nodeDir = new File(myInterpreterPath).getAbsoluteFile().getParentFile();
    File prefix = nodeDir == null || SystemInfo.isWindows ? nodeDir : nodeDir.getParentFile();
    File dir = prefix == null ? null : new File(prefix, (SystemInfo.isWindows ? "" : "lib" + File.separator) + "node_modules");
    myGlobalNodeModulesDir = dir != null && dir.isDirectory() ? dir : null;
  }

  /** The folder initGlobalNodeModulesDir found, or null. */
  @Nullable
  public File getGlobalNodeModulesDir() {
    return myGlobalNodeModulesDir;
  }

  @NotNull
  public static List<VirtualFile> toVirtualFiles(@NotNull List<File> files) {
    List<VirtualFile> result = new ArrayList<VirtualFile>(files.size());
    for (File file : files) {
      VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
      if (virtualFile != null) {
        result.add(virtualFile);
      }
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NodeSettings && myInterpreterPath.equals(((NodeSettings)o).myInterpreterPath);
  }

  @Override
  public int hashCode() {
    return myInterpreterPath.hashCode();
  }
}
