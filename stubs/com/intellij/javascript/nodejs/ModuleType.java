// Stand-in for the host IDE's ModuleType: where a required Node.js module was found.
package com.intellij.javascript.nodejs;

public enum ModuleType {
  CORE_MODULE,
  FILE,
  NODE_MODULES_DIR,
  GLOBAL
}
