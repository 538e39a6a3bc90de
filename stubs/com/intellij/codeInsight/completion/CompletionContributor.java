// Stand-in for the host IDE's CompletionContributor: adds completion items; registered for a language in plugin.xml.
package com.intellij.codeInsight.completion;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class CompletionContributor {
  private static final LanguageExtension<CompletionContributor> EP = new LanguageExtension<>("com.intellij.completion.contributor");

  public abstract void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result);

  /** The contributors registered for the language, then those of the languages it is a dialect of. */
  @NotNull
  public static List<CompletionContributor> forLanguage(@NotNull Language language) {
    List<CompletionContributor> result = new ArrayList<>();
    for (Language each = language; each != null; each = each.getBaseLanguage()) {
      result.addAll(EP.allForLanguage(each));
    }
    return result;
  }
}
