// Stand-in for the host IDE's PsiDocumentManager: the PSI of an editor's document. The host's editor support
// provides it; no job here edits documents, so none is registered.
package com.intellij.psi;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiDocumentManager {
  @NotNull
  public static PsiDocumentManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, PsiDocumentManager.class);
  }

  @Nullable
  public abstract PsiFile getPsiFile(@NotNull Document document);
}
