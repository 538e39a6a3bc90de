// Stand-in for the host IDE's MultiMap: a key to a collection of values.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiMap<K, V> {
  /**
   * Keys keep their insertion order here, whereas the platform's plain MultiMap promises no key
   * order.
   */
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<K, Collection<V>>();

  @NotNull
  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<K, V>();
  }

  public void putValue(K key, V value) {
    Collection<V> values = myMap.get(key);
    if (values == null) {
      values = new ArrayList<V>();
      myMap.put(key, values);
    }
    values.add(value);
  }

  @NotNull
  public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    return values == null ? Collections.<V>emptyList() : values;
  }
}
