// Stand-in for the host IDE's JSFunction: a function declaration or expression.
package com.intellij.lang.javascript.psi;

public interface JSFunction extends JSNamedElement {
}
