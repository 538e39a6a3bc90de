// Stand-in for the host IDE's RuntimeConfigurationError: a configuration problem that prevents running.
package com.intellij.execution.configurations;

public class RuntimeConfigurationError extends RuntimeConfigurationException {
  public RuntimeConfigurationError(String message) {
    super(message);
  }
}
