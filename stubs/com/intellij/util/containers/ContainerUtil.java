// Stand-in for the host IDE's ContainerUtil: collection factories and helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContainerUtil {
  private ContainerUtil() {
  }

  @NotNull
  public static <T> ArrayList<T> newArrayList() {
    return new ArrayList<T>();
  }

  @SafeVarargs
  @NotNull
  public static <T> ArrayList<T> newArrayList(@NotNull T... elements) {
    ArrayList<T> list = new ArrayList<T>(elements.length);
    Collections.addAll(list, elements);
    return list;
  }

  @NotNull
  public static <T> ArrayList<T> newArrayListWithExpectedSize(int size) {
    return new ArrayList<T>(size);
  }

  @NotNull
  public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
    return new ConcurrentHashMap<K, V>();
  }

  @NotNull
  public static <T> List<T> createLockFreeCopyOnWriteList() {
    return new CopyOnWriteArrayList<T>();
  }

  @SafeVarargs
  public static <T> void addAll(@NotNull Collection<? super T> collection, @NotNull T... elements) {
    Collections.addAll(collection, elements);
  }

  @NotNull
  public static <T> List<T> filter(@NotNull T[] array, @NotNull Condition<? super T> condition) {
    List<T> result = new ArrayList<T>();
    for (T t : array) {
      if (condition.value(t)) {
        result.add(t);
      }
    }
    return result;
  }
}
