// Stand-in for the host IDE's ConfigurationException: a settings value that cannot be applied, with a title.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;

public class ConfigurationException extends Exception {
  private final String myTitle;

  public ConfigurationException(String message) {
    this(message, "Cannot Save Settings");
  }

  public ConfigurationException(String message, @NotNull String title) {
    super(message);
    myTitle = title;
  }

  @NotNull
  public String getTitle() {
    return myTitle;
  }
}
