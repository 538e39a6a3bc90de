// Stand-in for the host IDE's ThrowableComputable: a task that returns a value or throws.
package com.intellij.openapi.util;

public interface ThrowableComputable<T, E extends Throwable> {
  T compute() throws E;
}
