// Stand-in for the host IDE's JSNamedElementProxy: a symbol the index reports, over the element that gives its value.
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSNamedElementProxy extends PsiElementBase implements JSNamedElement, JSNamedElementIndexItemBase {
  private final String myName;
  private final NamedItemType myType;
  private final JSAttributeList.AccessType myAccessType;
  private final String myTypeString;
  private final PsiElement myMirror;

  public JSNamedElementProxy(@NotNull String name, @NotNull NamedItemType type, @NotNull JSAttributeList.AccessType accessType,
                             @Nullable String typeString, @NotNull PsiElement mirror) {
    super(mirror.getTextRange());
    myName = name;
    myType = type;
    myAccessType = accessType;
    myTypeString = typeString;
    myMirror = mirror;
  }

  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  public JSNamedElementIndexItemBase getIndexItem() {
    return this;
  }

  @NotNull
  public PsiElement getMirrorElement() {
    return myMirror;
  }

  @Override
  public PsiFile getContainingFile() {
    return myMirror.getContainingFile();
  }

  @NotNull
  @Override
  public NamedItemType getType() {
    return myType;
  }

  @NotNull
  @Override
  public JSAttributeList.AccessType getAccessType() {
    return myAccessType;
  }

  @Nullable
  @Override
  public String getTypeString() {
    return myTypeString;
  }
}
