/*
 * Offers package.json property names as completion items in files PackageJsonUtil accepts.
 * fillCompletionVariants first silences every other completion contributor, then checks that the
 * caret is on a property key rather than its value, and then adds one lookup item per entry from
 * PackageJsonEntries. Each item keeps its PackageJsonEntry as the lookup object, which lets the
 * documentation provider explain the selected item.
 */
package com.jetbrains.nodejs.packageJson;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;

public class PackageJsonCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(final CompletionParameters parameters, final CompletionResultSet result) {
    PsiElement position = parameters.getPosition();
    // Outside package.json nothing is suppressed, so other contributors work as usual.
    if (!PackageJsonUtil.isPackageJsonFile(position)) return;

    // Skip all other CompletionContributors
    skipAll(parameters, result);

    boolean insideStringLiteral = PackageJsonUtil.isStringLiteral(position);
    JSProperty property = PackageJsonUtil.getProperty(position);
    if (property == null) return;

    PsiElement propertyKeyElement = PackageJsonUtil.getFirstChildAsStringLiteral(property);
    // When the property has a string-literal key and the caret is somewhere else, such as in the
    // value, no names are offered; a property without such a key still gets them.
    if (propertyKeyElement != null && position != propertyKeyElement) return;

    completeAllEntries(result, insideStringLiteral);
  }

  private static void completeAllEntries(@NotNull CompletionResultSet result, boolean insideStringLiteral) {
    for (PackageJsonEntry entry : PackageJsonEntries.getAllEntries()) {
      addEntry(result, insideStringLiteral, entry);
    }
  }

  private static void addEntry(@NotNull CompletionResultSet result, boolean insideStringLiteral, @NotNull final PackageJsonEntry entry) {
    // Inside quotes the bare name is enough; otherwise the quotes are added, so an entry named
    // main is inserted as "main".
    String lookupString = insideStringLiteral ? entry.getName() : StringUtil.wrapWithDoubleQuote(entry.getName());
    LookupElementBuilder builder = LookupElementBuilder.create(entry, lookupString);
    builder = builder.withRenderer(
      new LookupElementRenderer<LookupElement>() {
        public void renderElement(LookupElement element, LookupElementPresentation presentation) {
          presentation.setItemText(element.getLookupString());
          presentation.setTypeGrayed(true);
          presentation.setTypeText(entry.getShortDescription());
        }
      }
    );
    result.addElement(builder);
  }

  private static void skipAll(CompletionParameters parameters, CompletionResultSet result) {
    // The remaining contributors run with a consumer that drops their results, and the true flag
    // stops completion there, so only these entries are shown.
    result.runRemainingContributors(parameters,
                                    new Consumer<CompletionResult>() {
                                      @Override
                                      public void consume(CompletionResult result) {
                                      }
                                    }, true);
  }
}
