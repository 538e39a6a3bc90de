// Stand-in for the host IDE's NotNullProducer: makes a value when asked.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface NotNullProducer<T> {
  @NotNull
  T produce();
}
