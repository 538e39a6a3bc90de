// Stand-in for the host IDE's PsiReferenceContributor: registers reference providers (registered in plugin.xml by language).
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar);
}
