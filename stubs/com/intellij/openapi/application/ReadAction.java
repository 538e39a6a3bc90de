// Stand-in for the host IDE's ReadAction: read access is always allowed here, so the token holds no lock.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class ReadAction {
  @NotNull
  public static AccessToken start() {
    return new AccessToken();
  }
}
