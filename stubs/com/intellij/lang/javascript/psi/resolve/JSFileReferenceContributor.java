// Stand-in for the host IDE's own file references in JavaScript: a string literal holding a relative path ('./x',
// '../x') refers to that file, or to it with ".js" added, from the folder of the literal's file.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFileReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(JSLiteralExpression.class), new PsiReferenceProvider() {
      @NotNull
      @Override
      public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        String text = element.getText();
        boolean quoted = text.length() > 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"');
        String path = quoted ? text.substring(1, text.length() - 1) : "";
        // Only paths starting with ./ or ../ get a reference here; the IDE also resolves module
        // names.
        boolean relative = path.startsWith("./") || path.startsWith("../");
        return relative ? new PsiReference[]{new FileReference(element, path)} : PsiReference.EMPTY_ARRAY;
      }
    });
  }

  private static class FileReference implements PsiReference {
    private final PsiElement myElement;
    private final String myPath;

    private FileReference(@NotNull PsiElement element, @NotNull String path) {
      myElement = element;
      myPath = path;
    }

    @Nullable
    @Override
    public PsiElement resolve() {
      VirtualFile file = myElement.getContainingFile().getVirtualFile();
      VirtualFile dir = file != null ? file.getParent() : null;
      if (dir == null) return null;
      VirtualFile target = dir.findFileByRelativePath(myPath);
      if (target == null || target.isDirectory()) {
        // Only a .js suffix is tried, and no index file of a folder, unlike the IDE's module
        // resolution.
        target = dir.findFileByRelativePath(myPath + ".js");
      }
      return target != null ? myElement.getManager().findFile(target) : null;
    }

    @NotNull
    @Override
    public PsiElement getElement() {
      return myElement;
    }

    @Override
    public TextRange getRangeInElement() {
      return new TextRange(1, myElement.getTextLength() - 1);
    }

    @NotNull
    @Override
    public String getCanonicalText() {
      return myPath;
    }

    @Override
    public PsiElement handleElementRename(String newElementName) {
      // Renaming throws here, where the IDE rewrites the path in the literal.
      throw new IncorrectOperationException("The stand-in's PSI is not edited");
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) {
      throw new IncorrectOperationException("The stand-in's PSI is not edited");
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
      return myElement.getManager().areElementsEquivalent(resolve(), element);
    }

    @NotNull
    @Override
    public Object[] getVariants() {
      // No completion variants here, where the IDE offers files.
      return new Object[0];
    }

    @Override
    public boolean isSoft() {
      return false;
    }
  }
}
