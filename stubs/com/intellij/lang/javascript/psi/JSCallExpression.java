// Stand-in for the host IDE's JSCallExpression: a call, its callee and its arguments.
package com.intellij.lang.javascript.psi;

public interface JSCallExpression extends JSExpression {
  JSExpression getMethodExpression();

  JSExpression[] getArguments();
}
