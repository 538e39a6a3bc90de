// Stand-in for the host IDE's JSReferenceExpression: a name, or a qualified name `qualifier.name`.
package com.intellij.lang.javascript.psi;

public interface JSReferenceExpression extends JSExpression {
  String getReferencedName();

  JSExpression getQualifier();
}
