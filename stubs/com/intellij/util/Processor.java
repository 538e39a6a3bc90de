// Stand-in for the host IDE's Processor: handles one item; false stops the walk.
package com.intellij.util;

public interface Processor<T> {
  boolean process(T t);
}
