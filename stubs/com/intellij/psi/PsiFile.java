// Stand-in for the host IDE's PsiFile: the parsed form of a file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement {
  @Nullable
  VirtualFile getVirtualFile();

  @NotNull
  String getName();

  /** The innermost element whose range holds the offset, as at a caret. */
  @Nullable
  PsiElement findElementAt(int offset);

  /** The file this one was copied from (as completion's copy is), else this file. */
  @NotNull
  default PsiFile getOriginalFile() {
    return this;
  }
}
