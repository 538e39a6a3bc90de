// Stand-in for the host IDE's Disposable: something released when its parent (a project, a dialog) goes away.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
