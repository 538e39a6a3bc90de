// Stand-in for the host IDE's JSLiteralExpression: a string, number, boolean or null literal.
package com.intellij.lang.javascript.psi;

public interface JSLiteralExpression extends JSExpression {
}
