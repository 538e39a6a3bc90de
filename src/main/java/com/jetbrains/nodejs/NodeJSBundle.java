package com.jetbrains.nodejs;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's UI messages, kept in NodeJSBundle.properties beside this class.
 */
public class NodeJSBundle {
  @NonNls private static final String BUNDLE = "com.jetbrains.nodejs.NodeJSBundle";

  private NodeJSBundle() {
  }

  @NotNull
  public static String message(@NotNull String key, @NotNull Object... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
