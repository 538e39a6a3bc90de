// Stand-in for the host IDE's ThrowableConsumer: takes a value and may throw.
package com.intellij.util;

public interface ThrowableConsumer<T, E extends Throwable> {
  void consume(T t) throws E;
}
