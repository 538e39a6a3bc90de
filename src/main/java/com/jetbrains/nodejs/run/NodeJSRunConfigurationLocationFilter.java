package com.jetbrains.nodejs.run;

import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public abstract class NodeJSRunConfigurationLocationFilter {

  public static final LanguageExtension<NodeJSRunConfigurationLocationFilter> INSTANCE =
    new LanguageExtension<NodeJSRunConfigurationLocationFilter>("NodeJS.runConfigurationLocationFilter");

  /**
   * Checks whether the specified file can be the target of the run configuration {@link NodeJSRunConfiguration}.
   *
   * @param file The file to check.
   * @return True if the specified file is suitable for creating run configuration from some context.
   */
  public abstract boolean accept(@NotNull PsiFile file);
}
