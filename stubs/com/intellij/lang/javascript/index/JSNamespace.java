// Stand-in for the host IDE's JSNamespace: only passed through with a symbol.
package com.intellij.lang.javascript.index;

public class JSNamespace {
}
