// Stand-in for the host IDE's JSProperty: a property of an object literal, its name and value.
package com.intellij.lang.javascript.psi;

public interface JSProperty extends JSNamedElement {
  JSExpression getValue();
}
