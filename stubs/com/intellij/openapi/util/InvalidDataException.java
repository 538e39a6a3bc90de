// Stand-in for the host IDE's InvalidDataException: stored settings could not be read.
package com.intellij.openapi.util;

public class InvalidDataException extends RuntimeException {
  public InvalidDataException() {
  }

  public InvalidDataException(String message) {
    super(message);
  }
}
