// Stand-in for the host IDE's AccessToken: the write lock is a no-op, as write actions run at once.
package com.intellij.openapi.application;

public class AccessToken {
  public void finish() {
  }
}
