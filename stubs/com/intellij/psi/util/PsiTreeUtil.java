// Stand-in for the host IDE's PsiTreeUtil: finds elements in a PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiTreeUtil {
  /** The innermost element of the class at the offset; when strictStart, only one that starts there. */
  @Nullable
  public static <T extends PsiElement> T findElementOfClassAtOffset(@NotNull PsiFile file, int offset,
                                                                    @NotNull Class<T> elementClass, boolean strictStart) {
    for (PsiElement element = file.findElementAt(offset); element != null; element = element.getParent()) {
      if (elementClass.isInstance(element)) {
        return strictStart && element.getTextRange().getStartOffset() != offset ? null : elementClass.cast(element);
      }
    }
    return null;
  }
}
