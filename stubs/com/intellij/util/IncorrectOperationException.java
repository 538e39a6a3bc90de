// Stand-in for the host IDE's IncorrectOperationException: a PSI change that cannot be made.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }
}
