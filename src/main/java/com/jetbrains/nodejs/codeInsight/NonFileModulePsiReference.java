/*
 * A soft reference from a JavaScript string literal to a Node.js module that is looked up by name
 * rather than by file path. Resolution and completion both go through the project's
 * NodeModuleManager. Both pass the original virtual file holding the literal as the requester, so
 * results depend on where the literal sits. resolve turns the resolved module into the PSI file of
 * its main file. Renaming or binding rewrites the literal's text between the quotes through the
 * element manipulator.
 */
package com.jetbrains.nodejs.codeInsight;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.nodejs.NodeModuleManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NonFileModulePsiReference implements PsiReference {
  private final JSLiteralExpression myPsiElement;
  private final String myRequiredModuleName;

  public NonFileModulePsiReference(@NotNull final JSLiteralExpression literalExpression, @NotNull final String requiredModuleName) {
    myPsiElement = literalExpression;
    myRequiredModuleName = requiredModuleName;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myPsiElement;
  }

  @Override
  public TextRange getRangeInElement() {
    // The range drops the first and last characters, the quotes. For the literal 'fs' (length 4)
    // it is 1..3, so the canonical text is fs.
    return new TextRange(1, myPsiElement.getTextLength() - 1);
  }

  @Override
  public PsiElement resolve() {
    final ResolvedModuleInfo resolvedModuleInfo = resolveModule();
    if (resolvedModuleInfo == null) {
      return null;
    }
    else {
      final VirtualFile resolvedVirtualFile = resolvedModuleInfo.getModuleMainFile();
      // A main file that is no longer valid, for example one deleted since resolution, resolves to
      // null rather than to a stale PSI file.
      if (resolvedVirtualFile.isValid()) {
        return myPsiElement.getManager().findFile(resolvedVirtualFile);
      }
    }

    return null;
  }

  @Nullable
  public ResolvedModuleInfo resolveModule() {
    final NodeModuleManager nodeModuleManager = NodeModuleManager.getInstance(myPsiElement.getProject());
    // The requester is null when the literal's file has no valid virtual file, and it is passed to
    // the manager unchanged.
    final VirtualFile requester = getContainingFile();
    return nodeModuleManager.resolveModule(myRequiredModuleName, requester);
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    final TextRange r = getRangeInElement();
    return r.substring(myPsiElement.getText());
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    final ElementManipulator<JSLiteralExpression> elementManipulator = ElementManipulators.getManipulator(myPsiElement);
    if (elementManipulator != null) {
      return elementManipulator.handleContentChange(myPsiElement, getRangeInElement(), newElementName);
    }
    throw new IncorrectOperationException("Can't find ElementManipulator for " + myPsiElement.getClass());
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding to a file only replaces the literal content with the file's bare name, such as
    // index.js, and computes no relative path. Any non-file target is rejected.
    if (element instanceof PsiFile) {
      return handleElementRename(((PsiFile)element).getName());
    }
    throw new IncorrectOperationException("Can't bindToElement(class: " + element.getClass() + ")");
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // This resolves afresh on every call, so each check performs a module lookup.
    return myPsiElement.getManager().areElementsEquivalent(resolve(), element);
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final VirtualFile requester = getContainingFile();
    final NodeModuleManager moduleManager = NodeModuleManager.getInstance(myPsiElement.getProject());
    final Collection<CompletionModuleInfo> variants = moduleManager.collectVisibleNodeModules(requester);
    final CompletionModuleInfo[] modules = variants.toArray(new CompletionModuleInfo[variants.size()]);

    // Modules are sorted with String.compareTo, so the ordering is case-sensitive and uppercase
    // names come before lowercase ones.
    Arrays.sort(modules, new Comparator<CompletionModuleInfo>() {
      @Override
      public int compare(CompletionModuleInfo o1, CompletionModuleInfo o2) {
        return o1.getName().compareTo(o2.getName());
      }
    });

    final List<LookupElement> lookupElements = Lists.newArrayListWithCapacity(modules.length);

    for (final CompletionModuleInfo module : modules) {
      LookupElementBuilder e = LookupElementBuilder.create(module.getName());
      // The renderer captures module and requester, so the type text is computed each time the
      // item is rendered rather than when it is created.
      e = e.withRenderer(new LookupElementRenderer<LookupElement>() {
        @Override
        public void renderElement(LookupElement element, LookupElementPresentation presentation) {
          presentation.setItemText(element.getLookupString());
          presentation.setTypeGrayed(true);

          // Core modules get a fixed label. Other modules show the path presented for the
          // requesting file, and no type text when that path is null.
          if (module.getType() == ModuleType.CORE_MODULE) {
            presentation.setTypeText("Node.js core module");
          }
          else {
            final String presentablePath = module.getPresentablePath(requester);

            if (presentablePath != null) {
              presentation.setTypeText(presentablePath);
              presentation.setTypeGrayed(true);
            }
          }
        }
      });
      lookupElements.add(e);
    }

    return lookupElements.toArray(new LookupElement[lookupElements.size()]);
  }

  @Override
  public boolean isSoft() {
    // Being soft, an unresolved module name is not reported as an error.
    return true;
  }

  @Nullable
  public VirtualFile getContainingFile() {
    PsiFile psiFile = getElement().getContainingFile();
    if (psiFile != null) {
      // The original file is used because completion works on a copy of the file that may have no
      // virtual file of its own. A missing or invalid virtual file yields null.
      psiFile = psiFile.getOriginalFile();
      VirtualFile vFile = psiFile.getVirtualFile();
      if (vFile != null && vFile.isValid()) {
        return vFile;
      }
    }

    return null;
  }

  @NotNull
  public String getRequiredModuleName() {
    return myRequiredModuleName;
  }
}
