package com.jetbrains.nodejs.run;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a Node.js run configuration be made from any JavaScript file.
 */
public class JSRunConfigurationLocationFilter extends NodeJSRunConfigurationLocationFilter {
  @Override
  public boolean accept(@NotNull PsiFile file) {
    return file instanceof JSFile;
  }
}
