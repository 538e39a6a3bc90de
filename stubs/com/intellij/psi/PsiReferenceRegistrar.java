// Stand-in for the host IDE's PsiReferenceRegistrar: the reference providers registered, each for a pattern of elements.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PsiReferenceRegistrar {
  private final Map<PsiReferenceProvider, ElementPattern<?>> myProviders = new LinkedHashMap<>();

  public <T extends PsiElement> void registerReferenceProvider(@NotNull ElementPattern<T> pattern,
                                                               @NotNull PsiReferenceProvider provider) {
    myProviders.put(provider, pattern);
  }

  /** The references of the providers whose pattern accepts the element, in the order they were registered. */
  @NotNull
  public PsiReference[] getReferences(@NotNull PsiElement element) {
    List<PsiReference> result = new ArrayList<>();
    myProviders.forEach((provider, pattern) -> {
      if (pattern.accepts(element)) {
        Collections.addAll(result, provider.getReferencesByElement(element, new ProcessingContext()));
      }
    });
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
