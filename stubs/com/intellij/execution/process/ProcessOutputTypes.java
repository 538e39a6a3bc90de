// Stand-in for the host IDE's ProcessOutputTypes: the keys telling stdout, stderr and system text apart.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
  Key SYSTEM = Key.create("system");
  Key STDOUT = Key.create("stdout");
  Key STDERR = Key.create("stderr");
}
