// Stand-in for the host IDE's ModuleRootAdapter: a roots listener that ignores what it is not given.
package com.intellij.openapi.roots;

public class ModuleRootAdapter implements ModuleRootListener {
  public void rootsChanged(ModuleRootEvent event) {
  }
}
