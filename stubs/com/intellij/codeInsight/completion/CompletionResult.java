// Stand-in for the host IDE's CompletionResult: a completion item as a contributor gave it.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import org.jetbrains.annotations.NotNull;

public class CompletionResult {
  private final LookupElement myLookupElement;

  CompletionResult(@NotNull LookupElement lookupElement) {
    myLookupElement = lookupElement;
  }

  @NotNull
  public LookupElement getLookupElement() {
    return myLookupElement;
  }
}
