package com.jetbrains.nodejs.util;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public class NodeModuleUtil {
  private NodeModuleUtil() {
  }

  /** Node.js loads every JavaScript file on disk as a module (JSON files, also JSFiles here, are data). */
  public static boolean isModuleFile(@Nullable PsiFile file) {
    return file instanceof JSFile && file.getLanguage() == JavascriptLanguage.INSTANCE && file.getVirtualFile() != null;
  }
}
