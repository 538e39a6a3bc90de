// Stand-in for the host IDE's PsiElementBase: a tree node that knows its range in the file text, parent and children.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the host's PsiElementBase, which leaves parent, children and range to its subclasses,
 * this stub stores all three and builds its tree through addChild.
 */
public abstract class PsiElementBase implements PsiElement {
  private PsiElementBase myParent;
  private final List<PsiElementBase> myChildren = new ArrayList<>();
  private final TextRange myTextRange;

  protected PsiElementBase(@NotNull TextRange textRange) {
    myTextRange = textRange;
  }

  /** Children are added in text order. */
  public void addChild(@NotNull PsiElementBase child) {
    child.myParent = this;
    myChildren.add(child);
  }

  @NotNull
  @Override
  public Project getProject() {
    return getContainingFile().getProject();
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return getContainingFile().getLanguage();
  }

  @Override
  public PsiFile getContainingFile() {
    PsiElement element = this;
    while (!(element instanceof PsiFile)) {
      element = element.getParent();
    }
    return (PsiFile)element;
  }

  @Nullable
  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @NotNull
  @Override
  public PsiElement[] getChildren() {
    return myChildren.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public PsiElement getPrevSibling() {
    return sibling(-1);
  }

  @Nullable
  @Override
  public PsiElement getNextSibling() {
    return sibling(1);
  }

  @Nullable
  private PsiElement sibling(int step) {
    if (myParent == null) return null;
    int index = myParent.myChildren.indexOf(this) + step;
    return index >= 0 && index < myParent.myChildren.size() ? myParent.myChildren.get(index) : null;
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return myTextRange;
  }

  @NotNull
  @Override
  public String getText() {
    return myTextRange.substring(getContainingFile().getText());
  }

  @Nullable
  protected PsiElement findElementAt(int offset) {
    for (PsiElementBase child : myChildren) {
      if (child.myTextRange.contains(offset)) {
        return child.findElementAt(offset);
      }
    }
    return myTextRange.contains(offset) ? this : null;
  }
}
