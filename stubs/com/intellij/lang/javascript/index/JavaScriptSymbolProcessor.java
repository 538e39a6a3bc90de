// Stand-in for the host IDE's JavaScriptSymbolProcessor: receives the symbols of an index entry.
package com.intellij.lang.javascript.index;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JavaScriptSymbolProcessor {
  /** False stops the processing. */
  boolean processSymbol(@NotNull JSNamedElementProxy symbol, @NotNull JSNamespace namespace);

  PsiFile getBaseFile();

  /** Only symbols of this name are wanted; null: all. */
  @Nullable
  String getRequiredName();

  abstract class DefaultSymbolProcessor implements JavaScriptSymbolProcessor {
    @Override
    public boolean processSymbol(@NotNull JSNamedElementProxy symbol, @NotNull JSNamespace namespace) {
      return process(symbol, namespace);
    }

    protected abstract boolean process(PsiElement e, JSNamespace namespace);
  }
}
