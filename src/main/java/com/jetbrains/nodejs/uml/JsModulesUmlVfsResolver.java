/*
 * Turns a module file into its path string and back: getQualifiedName returns the virtual file's
 * path, and resolveElementByFQN looks that path up in the local file system and keeps the result
 * only if it is a module file.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.nodejs.util.NodeModuleUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names a module by the path of its file.
 */
public class JsModulesUmlVfsResolver implements DiagramVfsResolver<JSFile> {
  @Nullable
  @Override
  public String getQualifiedName(@Nullable JSFile element) {
    VirtualFile file = element != null ? element.getVirtualFile() : null;
    return file != null ? file.getPath() : null;
  }

  @Nullable
  @Override
  public JSFile resolveElementByFQN(@NotNull String fqn, @NotNull Project project) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(fqn);
    PsiFile psiFile = file != null ? PsiManager.getInstance(project).findFile(file) : null;
    // A missing file, a file with no PSI or a non-JavaScript file yields null; the cast holds
    // because isModuleFile has already checked for JSFile.
    return NodeModuleUtil.isModuleFile(psiFile) ? (JSFile)psiFile : null;
  }
}
