// Stand-in for the host IDE's JSObjectLiteralExpression: an object literal and its properties.
package com.intellij.lang.javascript.psi;

public interface JSObjectLiteralExpression extends JSExpression {
  JSProperty[] getProperties();
}
