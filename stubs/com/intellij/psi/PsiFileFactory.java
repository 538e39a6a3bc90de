// Stand-in for the host IDE's PsiFileFactory: parses text into a PSI file that has no file on disk.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class PsiFileFactory {
  private final Project myProject;

  private PsiFileFactory(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PsiFileFactory getInstance(@NotNull Project project) {
    return new PsiFileFactory(project);
  }

  /** JavaScript and its dialects (JSON) are the languages the stand-in parses. */
  @NotNull
  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return new JSFile(myProject, null, name, text.toString(), language);
  }
}
