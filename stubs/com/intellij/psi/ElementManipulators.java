// Stand-in for the host IDE's ElementManipulators: the stand-in's PSI is read from files and never edited, so it knows
// no manipulators.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementManipulators {
  @Nullable
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(@NotNull T element) {
    return null;
  }
}
