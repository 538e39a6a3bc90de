// Stand-in for the host IDE's CompletionService: completion at an offset of a file, through the registered contributors
// and the references at the caret.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiReference;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionService {
  /** Inserted at the caret in a copy of the file, so that the caret is inside a name even where none is typed yet. */
  public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
  private static final CompletionService ourInstance = new CompletionService();

  @NotNull
  public static CompletionService getCompletionService() {
    return ourInstance;
  }

  /**
   * The host's part of completion at the offset: the items of every contributor for the language there, then the
   * variants of the references of the element there, in a copy of the file.
   */
  @NotNull
  public List<LookupElement> performCompletion(@NotNull PsiFile file, int offset) {
    String text = file.getText();
    JSFile copy = (JSFile)PsiFileFactory.getInstance(file.getProject()).createFileFromText(
      file.getName(), file.getLanguage(), text.substring(0, offset) + DUMMY_IDENTIFIER + text.substring(offset));
    copy.setOriginalFile(file);
    PsiElement position = copy.findElementAt(offset);
    List<LookupElement> items = new ArrayList<>();
    if (position != null) {
      getVariantsFromContributors(new CompletionParameters(position), null, result -> items.add(result.getLookupElement()));
      for (PsiReference reference : position.getReferences()) {
        for (Object variant : reference.getVariants()) {
          items.add((LookupElement)variant);
        }
      }
    }
    return items;
  }

  /** Runs the contributors after the given one (all when null) until one stops completion. */
  public void getVariantsFromContributors(@NotNull CompletionParameters parameters, @Nullable CompletionContributor from,
                                          @NotNull Consumer<CompletionResult> consumer) {
    List<CompletionContributor> contributors = CompletionContributor.forLanguage(parameters.getPosition().getLanguage());
    for (int i = contributors.indexOf(from) + 1; i < contributors.size(); i++) {
      CompletionResultSet result = new CompletionResultSet(contributors.get(i), consumer);
      contributors.get(i).fillCompletionVariants(parameters, result);
      if (result.isStopped()) return;
    }
  }
}
