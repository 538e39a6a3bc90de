// Stand-in for the host IDE's Condition: a test on a value.
package com.intellij.openapi.util;

public interface Condition<T> {
  boolean value(T t);
}
