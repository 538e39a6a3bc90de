// Stand-in for the host IDE's PsiDiagramNode: a diagram node over a PSI element.
package com.intellij.diagram;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class PsiDiagramNode<T extends PsiElement> implements DiagramNode<T> {
  private final T myElement;

  protected PsiDiagramNode(T element, @NotNull DiagramProvider<T> provider) {
    myElement = element;
  }

  public T getElement() {
    return myElement;
  }

  @Override
  public T getIdentifyingElement() {
    return myElement;
  }
}
