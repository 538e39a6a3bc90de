// Stand-in for the host IDE's PsiManager: parses a project's files into PSI (JavaScript files with Rhino).
package com.intellij.psi;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.json.JSONLanguageDialect;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiManager {
  private final Project myProject;

  private PsiManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PsiManager getInstance(@NotNull Project project) {
    return new PsiManager(project);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /** The parsed file, or null for a folder, a missing file or a file of another type. */
  @Nullable
  public PsiFile findFile(@NotNull VirtualFile file) {
    boolean json = "json".equals(file.getExtension());
    if (file.isDirectory() || !file.exists() || !"js".equals(file.getExtension()) && !json) {
      return null;
    }
    try {
      String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
      return new JSFile(myProject, file, file.getName(), text, json ? JSONLanguageDialect.JSON : JavascriptLanguage.INSTANCE);
    }
    catch (IOException e) {
      return null;
    }
  }

  @Nullable
  public PsiDirectory findDirectory(@NotNull VirtualFile file) {
    return file.isDirectory() ? new PsiDirectory(myProject, file) : null;
  }

  /** The same element, or files over the same file (each findFile parses anew). */
  public boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == element2) return true;
    VirtualFile file1 = element1 instanceof PsiFile ? ((PsiFile)element1).getVirtualFile() : null;
    return file1 != null && element2 instanceof PsiFile && file1.equals(((PsiFile)element2).getVirtualFile());
  }
}
