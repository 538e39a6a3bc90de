// Stand-in for the host IDE's NodeDetectionUtil: the file name of the Node.js interpreter.
package com.intellij.javascript.nodejs;

import com.intellij.openapi.util.SystemInfo;

public class NodeDetectionUtil {
  public static final String NODE_INTERPRETER_BASE_NAME = SystemInfo.isWindows ? "node.exe" : "node";

  private NodeDetectionUtil() {
  }
}
