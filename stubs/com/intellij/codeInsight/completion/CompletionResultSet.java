// Stand-in for the host IDE's CompletionResultSet: takes one contributor's items; can run the later contributors.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;

public class CompletionResultSet {
  private final CompletionContributor myContributor;
  private final Consumer<CompletionResult> myConsumer;
  private boolean myStopped;

  CompletionResultSet(@NotNull CompletionContributor contributor, @NotNull Consumer<CompletionResult> consumer) {
    myContributor = contributor;
    myConsumer = consumer;
  }

  public void addElement(@NotNull LookupElement element) {
    myConsumer.consume(new CompletionResult(element));
  }

  /** Runs the contributors after this one, their items going to the consumer; stop: none of them runs again. */
  public void runRemainingContributors(@NotNull CompletionParameters parameters, @NotNull Consumer<CompletionResult> consumer,
                                       boolean stop) {
    if (stop) myStopped = true;
    CompletionService.getCompletionService().getVariantsFromContributors(parameters, myContributor, consumer);
  }

  boolean isStopped() {
    return myStopped;
  }
}
