// Stand-in for the host IDE's JSAttributeList: here only its access types (exported, or local to the file).
package com.intellij.lang.javascript.psi.ecmal4;

public interface JSAttributeList {
  enum AccessType {
    PUBLIC, PACKAGE_LOCAL
  }
}
