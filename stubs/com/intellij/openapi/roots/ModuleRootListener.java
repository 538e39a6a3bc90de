// Stand-in for the host IDE's ModuleRootListener: told when the project's roots change.
package com.intellij.openapi.roots;

public interface ModuleRootListener {
  void rootsChanged(ModuleRootEvent event);
}
