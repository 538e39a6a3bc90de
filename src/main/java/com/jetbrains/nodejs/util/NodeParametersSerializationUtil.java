package com.jetbrains.nodejs.util;

import com.intellij.openapi.util.io.FileUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class NodeParametersSerializationUtil {

  private NodeParametersSerializationUtil() {
  }

  /**
   * @return the node path stored in the attribute, in the system-dependent form, or an empty string if none is stored
   */
  @NotNull
  public static String readNodePathFromAttribute(@NotNull Element element, @NotNull String attributeName) {
    String path = element.getAttributeValue(attributeName);
    return path == null ? "" : FileUtil.toSystemDependentName(path);
  }

  public static void writeNodePathToAttribute(@NotNull Element element, @NotNull String attributeName, @NotNull String nodePath) {
    element.setAttribute(attributeName, FileUtil.toSystemIndependentName(nodePath));
  }
}
