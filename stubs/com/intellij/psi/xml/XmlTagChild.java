// Stand-in for the host IDE's XmlTagChild: a node inside an XML tag (only passed through here).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTagChild extends PsiElement {
}
