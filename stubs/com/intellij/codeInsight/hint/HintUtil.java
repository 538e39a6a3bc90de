// Stand-in for the host IDE's HintUtil: makes hint text a whole HTML document.
package com.intellij.codeInsight.hint;

import com.intellij.ui.HintHint;

import org.jetbrains.annotations.NotNull;

public class HintUtil {
  private HintUtil() {
  }

  @NotNull
  public static String prepareHintText(@NotNull String text, @NotNull HintHint hintHint) {
    return text.startsWith("<html>") ? text : "<html><body>" + text + "</body></html>";
  }
}
