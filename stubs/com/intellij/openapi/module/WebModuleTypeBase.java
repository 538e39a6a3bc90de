// Stand-in for the host IDE's WebModuleTypeBase: every module here is a web module.
package com.intellij.openapi.module;

import org.jetbrains.annotations.NotNull;

public class WebModuleTypeBase {
  public static boolean isWebModule(@NotNull Module module) {
    return true;
  }
}
