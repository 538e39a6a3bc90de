// Stand-in for the host IDE's BaseNodeJSFilter: links the file locations of Node.js stack traces in the console.
package com.intellij.javascript.nodejs;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseNodeJSFilter implements Filter {
  private static final String LOCATION = "((?:file://)?(?:node:)?(?:[A-Za-z]:)?[^\\s():]+):(\\d+)(?::(\\d+))?";
  // "    at fn (/path/a.js:3:9)" and "    at /path/a.js:3:9"
  private static final Pattern STACK_FRAME = Pattern.compile("^\\s*at (?:.*?\\()?" + LOCATION + "\\)?\\s*$");
  // "/path/a.js:3", the first line of an uncaught exception report
  private static final Pattern LINE_START = Pattern.compile("^" + LOCATION + "\\s*$");

  private final Project myProject;
  private final boolean myUseOnlyBasicPatterns;

  public BaseNodeJSFilter(@NotNull Project project, boolean useOnlyBasicPatterns) {
    myProject = project;
    myUseOnlyBasicPatterns = useOnlyBasicPatterns;
  }

  @Nullable
  @Override
  public Result applyFilter(@NotNull String line, int entireLength) {
    String text = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
    Matcher matcher = STACK_FRAME.matcher(text);
    if (!matcher.matches()) {
      if (myUseOnlyBasicPatterns) return null;
      matcher = LINE_START.matcher(text);
      if (!matcher.matches()) return null;
    }
    VirtualFile file = findFile(matcher.group(1));
    if (file == null || file.isDirectory()) return null;
    int documentLine = Math.max(0, Integer.parseInt(matcher.group(2)) - 1);
    int documentColumn = matcher.group(3) != null ? Math.max(0, Integer.parseInt(matcher.group(3)) - 1) : 0;
    int lineStart = entireLength - line.length();
    return new Result(lineStart + matcher.start(1), lineStart + matcher.end(matcher.group(3) != null ? 3 : 2),
                      new OpenFileHyperlinkInfo(myProject, file, documentLine, documentColumn));
  }

  @Nullable
  private VirtualFile findFile(@NotNull String path) {
    if (path.startsWith("file://")) {
      path = path.substring("file://".length());
    }
    if (path.startsWith("node:")) {
      return findVirtualFile(path.substring("node:".length()) + ".js");
    }
    if (path.startsWith("/") || path.matches("[A-Za-z]:[/\\\\].*")) {
      return LocalFileSystem.getInstance().findFileByPath(path);
    }
    if (path.indexOf('/') < 0 && path.indexOf('\\') < 0) {
      return findVirtualFile(path);
    }
    VirtualFile baseDir = myProject.getBaseDir();
    return baseDir != null ? baseDir.findFileByRelativePath(path) : null;
  }

  /** Finds a file named without a folder, as Node.js names its core modules in stack traces. */
  @Nullable
  protected VirtualFile findVirtualFile(@NotNull String fileName) {
    return null;
  }
}
